/*
 * Collects a refuel report in steps that must finish before submit accepts it. A tap on the
 * picture asks for camera and storage permission, lets the user pick or take a photo, compresses
 * it with Luban and uploads it; only the upload's success fills photoAttachment with the server
 * path. A tap on the location asks for location permission and opens LocationActivity, whose
 * result fills latLon and place. submit then checks the six figures, the place and the photo, in
 * that order, and sends everything through the view model, whose two LiveData drive the dialogs.
 */
package com.driver.www.mine

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText

import com.bumptech.glide.Glide
import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Status
import com.driver.www.mine.viewmodel.RefuelUploadViewModel
import com.driver.www.searchlocation.activity.LocationActivity
import com.driver.www.searchlocation.bean.PositionItem
import com.driver.www.util.ImageTool
import com.driver.www.util.SelectPictureManager
import com.driver.www.util.StatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_refuel_upload.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * 加油上报: the reported and the actual price, volume and amount, a photo of the receipt and the
 * place of the filling station.
 */
class RefuelUploadActivity : BaseActivity() {
    private lateinit var viewModel: RefuelUploadViewModel
    private val disposable = CompositeDisposable()
    /**
     * Kept so onActivityResult can pass camera and gallery results back to the manager that
     * started them; null until the first photo tap.
     */
    private var selectPictureManager: SelectPictureManager? = null
    private var imgPath = ""          // the compressed photo on the phone
    private var photoAttachment = ""  // its path on the server
    private var latLon = ""           // "lat,lng" of the chosen place
    private var place = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refuel_upload)
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)
        setTopBarLeftBackBtn()
        setTopBarTitle("加油上报")
        viewModel = ViewModelProviders.of(this).get(RefuelUploadViewModel::class.java)
        // On an upload failure the previous preview and photoAttachment stay, so submit still
        // sends the last photo that did upload.
        viewModel.imgLiveData.observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> showLoadingDialog("图片上传中...")
                Status.SUCCESS -> {
                    setDialogSuccess("上传成功")
                    // A missing url leaves an empty path, which submit then rejects as no photo.
                    photoAttachment = it.data?.url ?: ""
                    Glide.with(this).load(imgPath).into(add_pic_iv)
                }
                Status.ERROR -> {
                    showToast(it.msg)
                    setDialogFailed("上传失败")
                }
                else -> {}
            }
        })
        viewModel.refuelUploadLd.observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> showLoadingDialog("上传中...")
                // finish waits for the success dialog to be dismissed; no result is set for the
                // caller.
                Status.SUCCESS -> setDialogSuccess("上报成功", object : LoadingDialog.OnAnimEndListener {
                    override fun onAnimEnd(dialog: LoadingDialog?) {
                    }

                    override fun onDismiss(dialog: LoadingDialog?) {
                        finish()
                    }
                })
                Status.ERROR -> {
                    if (it.isTokenInvalid()) {
                        setDialogFailed("账号过期，请重新登录")
                        MyApplication.getInstance().confirmLogout()
                    } else {
                        showToast(it.msg)
                        setDialogFailed("上报失败")
                    }
                }
                else -> {}
            }
        })
        add_pic_iv.setOnClickListener {
            // Each permission subscription joins disposable so onDestroy can cancel it before its
            // callback reaches a finished Activity.
            disposable.add(RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted -> if (granted) showPicture() else showToast("请开启拍照和读取手机储存权限") })
        }
        location_tv.setOnClickListener {
            disposable.add(RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { granted ->
                        if (granted) startActivityForResult(Intent(this, LocationActivity::class.java), REQUEST_LOCATION)
                        else showToast("请开启定位权限")
                    })
        }
        submit_btn.setOnClickListener { submit() }
    }

    /**
     * Trimmed, so a field of only spaces counts as empty.
     */
    private fun text(edit: EditText) = edit.text.toString().trim()

    private fun submit() {
        // Index order matters: 0 to 2 are the reported price, volume and amount, 3 to 5 the actual
        // ones, and refuelUpload receives them split around latLon, place and the photo path.
        val figures = listOf(report_unit_price_edit, report_volume_edit, report_amount_edit,
                actual_unit_price_edit, actual_volume_edit, actual_amount_edit).map { text(it) }
        when {
            // Only the first failed check shows its toast; with all figures filled and no place
            // chosen, for example, the user hears about the place even if no photo was uploaded
            // either.
            figures.any { TextUtils.isEmpty(it) } -> showToast("请填写完整的加油数据")
            TextUtils.isEmpty(latLon) -> showToast("请先选择位置")
            TextUtils.isEmpty(photoAttachment) -> showToast("请上传一张加油小票照片")
            else -> viewModel.refuelUpload(figures[0], figures[1], figures[2], latLon, place, photoAttachment,
                    figures[3], figures[4], figures[5], IDENTIFICATION)
        }
    }

    private fun showPicture() {
        val manager = SelectPictureManager(this)
        manager.setPictureSelectListener(object : SelectPictureManager.PictureSelectListener {
            override fun onPictureSelect(path: String) {
                compress(path)
            }

            override fun throwError(e: Exception) {
                showToast("照片选择失败")
            }
        })
        // No cropping, so the selected photo's path goes straight to compress.
        manager.setNeedCrop(false)
        manager.showSelectPicturePopupWindow()
        selectPictureManager = manager
    }

    private fun compress(path: String) {
        // ignoreBy(100) leaves files under 100 KB uncompressed, and the output goes to ImageTool's
        // directory.
        Luban.with(this).load(path).ignoreBy(100).setTargetDir(ImageTool.getPath())
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        // imgPath is set before the upload starts so the success branch can show
                        // this same file.
                        imgPath = file.absolutePath
                        viewModel.uploadImg(imgPath)
                    }

                    override fun onError(e: Throwable) {
                        showToast("照片压缩失败")
                    }
                }).launch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOCATION) {
            // A cancelled pick or a missing extra leaves the previous place and latLon unchanged.
            val item = data?.getParcelableExtra<PositionItem>("SURE_POSITION")
            if (resultCode == RESULT_OK && item != null) {
                // A point at latitude 31.2 and longitude 121.5, for example, is stored as
                // "31.2,121.5".
                latLon = "${item.latLonPoint.latitude},${item.latLonPoint.longitude}"
                // The device's own position carries its whole address; any other place carries
                // only the part after province and city, so those are put in front.
                place = if (item.isMyLocation) item.address else item.provinceName + item.cityName + item.address
                location_tv.text = place
            }
        } else {
            // Every other request code belongs to the photo picker.
            selectPictureManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    companion object {
        private const val REQUEST_LOCATION = 2002
        // The report comes from the driver's app.
        private const val IDENTIFICATION = 1
    }
}
