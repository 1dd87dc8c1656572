/*
 * Shows a paged cargo list under a filter bar with four tabs: start place, destination, vehicle
 * type and vehicle length, each opening a drop-down popup. Filter choices live in the fragment's
 * string fields, and every query passes all ten of them to FindCargoViewModel. Its five LiveData
 * streams are observed from onAttach and drive the list adapter, the refresh layout and the
 * progress dialog. The first query waits for a location lookup started in the first-visible hook,
 * which may fill the start fields; later queries come from pull-to-refresh, load-more and popup
 * selections. selectType records which tab is open, each popup's dismiss listener resets it to
 * NO_FILTER, and setSelectIndex repaints the tabs from it.
 */
package com.driver.www.market

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.driver.www.R
import com.driver.www.address.RegionDao
import com.driver.www.address.RegionModel
import com.driver.www.base.BaseVisibleFragment
import com.driver.www.customerview.CustomDecoration
import com.driver.www.customerview.DecimalInputTextWatcher
import com.driver.www.entity.Resource
import com.driver.www.entity.Status
import com.driver.www.market.bean.CarLengthBean
import com.driver.www.market.bean.CarTypeBean
import com.driver.www.market.bean.CargoBean
import com.driver.www.market.ui.CarLengthAdapter
import com.driver.www.market.ui.CarTypeAdapter
import com.driver.www.market.ui.CommonPopupWindow
import com.driver.www.market.ui.PlaceAdapter
import com.driver.www.market.viewModel.FindCargoViewModel
import com.driver.www.util.AndroidTool
import com.driver.www.util.MapLoiIml
import com.driver.www.util.MapUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 找货
 */
class FindCargoFragment : BaseVisibleFragment() {

    /**
     * Page of the last loaded result. A successful initial load or refresh resets it to 1,
     * load-more pre-increments it before requesting, and a failed load-more steps it back. For
     * example, 1 -> request page 2 -> failure -> 1, so the next pull asks for page 2 again.
     */
    private var pageNumber: Int = 1
    /**
     * Start-place filter, one string per level; empty means that level is unset. The location
     * result in onFragmentFirstVisible or the place popup fills these, and choosing a higher level
     * there clears the lower ones.
     */
    var startProvince: String = ""
    var startCity: String = ""
    var startArea: String = ""


    /**
     * Root inflated in onCreateView. The observers read views through it; LiveData only delivers
     * to an owner that is at least started, which comes after the view exists.
     */
    private lateinit var contentView: View
    lateinit var viewModel: FindCargoViewModel
    /**
     * Which filter tab has its popup open, as one of the companion constants. Click handlers
     * toggle it, and each popup's dismiss listener sets it back to NO_FILTER.
     */
    private var selectType: Int = NO_FILTER

    /**
     * Destination filter, with the same level rules as the start fields; only the place popup
     * writes it.
     */
    var destProvince: String = ""
    var destCity: String = ""
    var destArea: String = ""
    /**
     * Rebuilt on every showSelectCarType call and kept so the tab click and the mask view can
     * dismiss the current one.
     */
    var carTypePop: CommonPopupWindow? = null
    /**
     * Rebuilt on every showSelectCarLength call; the tab click, mask view and confirm button
     * dismiss it through this field.
     */
    var carLengthPop: CommonPopupWindow? = null
    /**
     * Rebuilt on every showSelectPlacePop call and shared by the start and destination tabs.
     */
    private var placePop: CommonPopupWindow? = null
    /**
     * Created in onCreate, before onViewCreated loads provinces from it and the place popup loads
     * cities and areas.
     */
    private lateinit var regionDao: RegionDao
    /**
     * Chosen vehicle type exactly as listed in carTypeList; the clear button sets it back to
     * empty.
     */
    var selectCarType: String = ""
    /**
     * Preset length chosen in the length popup with the 米 (metre) suffix stripped, e.g. "9.6米"
     * becomes "9.6".
     */
    var carLength: String = ""
    /**
     * Custom range typed into the length popup, kept as raw text; either end may be empty.
     */
    var minLength: String = ""
    var maxLength: String = ""
    private var selectProvince = ""
    private var selectCity = ""
    /**
     * Cache of type names. While it is empty, the type tab requests names instead of opening the
     * popup.
     */
    var carTypeList = arrayListOf<String>()
    /**
     * Length labels, each being the server value plus 米; indices match the CarLengthAdapter rows
     * and the confirm button's selectedPosition.
     */
    var carLengthList = arrayListOf<String>()
    /**
     * Province rows for the place popup, with the 全国 (whole country) row first.
     */
    private var provinceList = arrayListOf<RegionModel>()
    private lateinit var mapUtil: MapUtil

    companion object {
        /**
         * These values also serve as tab indices in setSelectIndex.
         */
        const val FILTER_START = 0
        const val FILTER_DESTINATION = 1
        const val FILTER_CAR_TYPE = 2
        const val FILTER_CAR_LENGTH = 3
        /**
         * Matches no tab, so setSelectIndex(NO_FILTER) draws every tab as closed.
         */
        const val NO_FILTER = -1

        fun newInstance(): FindCargoFragment {
            return FindCargoFragment()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Observers are attached to the fragment's own lifecycle. The view model is scoped to this
        // fragment, so it survives view recreation.
        initViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onViewCreated, which reads the province list from it.
        regionDao = RegionDao(context)
    }

    /**
     * Ties each view model stream to the UI. Initial load, refresh and load-more arrive on
     * separate streams so each can end the right indicator, while the type and length streams feed
     * the two filter popups.
     */
    fun initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(FindCargoViewModel::class.java)
        // Initial query from initData. LOADING shows the dialog; SUCCESS replaces the list and,
        // when location produced a district, writes it onto the start tab.
        viewModel.getCargoListLd.observe(this, object : Observer<Resource<List<CargoBean>>> {
            override fun onChanged(resource: Resource<List<CargoBean>>?) {
                if (resource != null) {
                    when (resource.status) {
                        Status.LOADING -> {
                            showProgressDlg()
                        }
                        Status.ERROR -> {
                            showToast(resource.msg)
                            removeProgressDlg()
                        }
                        Status.SUCCESS -> {
                            removeProgressDlg()
                            // The initial query used pageNumber, so resetting to 1 keeps the next
                            // load-more asking for page 2.
                            pageNumber = 1
                            // ?.let skips the update if no adapter is attached.
                            contentView.findViewById<RecyclerView>(R.id.car_rv).adapter?.let {
                                (it as FindCargoAdapter).setData(resource.data)
                            }
                            // startArea stays empty when the location lookup failed, and the start
                            // tab then keeps its laid-out text.
                            if (!TextUtils.isEmpty(startArea)) {
                                requireView().findViewById<TextView>(R.id.start_tv).text = startArea
                            }
                        }
                    }
                }
            }
        })

        // Refresh stream, used by pull-to-refresh and by every filter change. LOADING does nothing
        // here; callers show the progress dialog themselves or rely on the pull header.
        viewModel.reCargoListLd.observe(this, object : Observer<Resource<List<CargoBean>>> {
            override fun onChanged(resource: Resource<List<CargoBean>>?) {
                if (resource != null) {
                    when (resource.status) {
                        Status.LOADING -> {
                        }
                        Status.ERROR -> {
                            // Ends the pull header's refresh state with a failure result.
                            contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView)
                                .finishRefresh(false)
                            removeProgressDlg()
                            showToast(resource.msg)
                        }
                        Status.SUCCESS -> {
                            removeProgressDlg()
                            contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView)
                                .finishRefresh(true)
                            // Re-enables load-more, which an empty page may have turned off,
                            // because the new filter may have further pages.
                            contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView)
                                .setEnableLoadMore(true)
                            (contentView.findViewById<RecyclerView>(R.id.car_rv).adapter as FindCargoAdapter).setData(
                                resource.data
                            )
                            // A refreshed list starts over at page 1.
                            pageNumber = 1
                        }
                    }
                }
            }
        })

        // Load-more stream: it appends pages and ends the footer's loading state.
        viewModel.loadMoreCargoListLd.observe(this, object : Observer<Resource<List<CargoBean>>> {
            override fun onChanged(resource: Resource<List<CargoBean>>?) {
                if (resource != null) {
                    when (resource.status) {
                        Status.LOADING -> {
                        }
                        Status.ERROR -> {
                            contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView)
                                .finishLoadMore(false)
                            // Undoes the pre-increment from onLoadMore so the failed page is
                            // requested again.
                            pageNumber -= 1
                        }
                        Status.SUCCESS -> {
                            contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView)
                                .finishLoadMore(true)
                            if (resource.data != null) {
                                // A non-empty page is appended. An empty page means no further
                                // results, so load-more is switched off until a refresh succeeds.
                                // Null data changes neither.
                                if (!resource.data!!.isEmpty()) {
                                    (contentView.findViewById<RecyclerView>(R.id.car_rv)
                                        .adapter as FindCargoAdapter).addData(resource.data)
                                } else {
                                    contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView)
                                        .setEnableLoadMore(false)
                                }
                            }
                        }
                    }
                }

            }
        })

        // Type names are fetched only while carTypeList is empty. On success the cache is rebuilt
        // and the popup is opened with it.
        viewModel.getCarTypeListLd.observe(this, object : Observer<Resource<List<CarTypeBean>>> {
            override fun onChanged(resource: Resource<List<CarTypeBean>>?) {
                if (resource != null) {
                    when (resource.status) {
                        Status.LOADING -> {
                            showProgressDlg()
                        }
                        Status.ERROR -> {
                            removeProgressDlg()
                            showToast(resource.msg)
                            // No popup will open after a failure, so the tab is drawn closed
                            // again.
                            selectType = NO_FILTER
                            setSelectIndex(selectType)
                        }
                        Status.SUCCESS -> {
                            // Clearing first keeps a repeated fetch from duplicating names.
                            carTypeList.clear()
                            if (resource.data != null) {
                                for (bean in resource.data!!) {
                                    carTypeList.add(bean.carType)
                                }
                            }
                            showSelectCarType(carTypeList)
                        }
                    }
                }
            }
        })

        // Length presets follow the same fetch-once pattern as vehicle types, feeding
        // showSelectCarLength.
        viewModel.getCarLengthLd.observe(this, object : Observer<Resource<List<CarLengthBean>>> {
            override fun onChanged(resource: Resource<List<CarLengthBean>>?) {
                if (resource != null) {
                    when (resource.status) {
                        Status.LOADING -> {
                            showProgressDlg()
                        }
                        Status.ERROR -> {
                            removeProgressDlg()
                            showToast(resource.msg)
                            selectType = NO_FILTER
                            setSelectIndex(selectType)
                        }
                        Status.SUCCESS -> {
                            carLengthList.clear()
                            if (resource.data != null) {
                                for (bean in resource.data!!) {
                                    // Appends the unit to each label, e.g. "4.2" becomes "4.2米";
                                    // the confirm button strips it off again before querying.
                                    carLengthList.add(bean.carLong + "米")
                                }
                            }
                            showSelectCarLength(carLengthList)
                        }
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_find_cargo, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only attaches click listeners, so it does not depend on the list setup below.
        initFilter()
        // onViewCreated runs again when the view is recreated while provinceList stays with the
        // fragment, so the list is cleared before the 全国 row and the provinces are added.
        provinceList.clear()
        provinceList.add(RegionModel("全国"))
        provinceList.addAll(regionDao.loadProvinceList())
        contentView.findViewById<RecyclerView>(R.id.car_rv).layoutManager = LinearLayoutManager(context)
        // Starts with an empty list; rows arrive through the observers.
        contentView.findViewById<RecyclerView>(R.id.car_rv).adapter = FindCargoAdapter(ArrayList<CargoBean>(), context)
        contentView.findViewById<RecyclerView>(R.id.car_rv).addItemDecoration(CustomDecoration(context, OrientationHelper.VERTICAL, R.drawable.divider_yellow_bg, 0))
        contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setEnableLoadMore(true)
        contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reloads the first page with the current filters through the refresh stream.
                viewModel.reCargoList(startProvince, startCity, startArea, destProvince, destCity, destArea, selectCarType, carLength, minLength, maxLength)
            }
        })
        contentView.findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Pre-increments so the request is for the page after the last one loaded; the
                // load-more observer undoes it on error.
                viewModel.loadMoreCargoList(++pageNumber, startProvince, startCity, startArea, destProvince, destCity, destArea, selectCarType, carLength, minLength, maxLength)
            }
        })
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The dialog stays up across the location lookup and the first query. The getCargoList
        // observer removes it on success or error.
        showProgressDlg()
        // Both callbacks call initData, so the first query waits for the location result. On
        // success it uses the located start place; on failure it uses whatever the start fields
        // hold, which is empty unless set earlier.
        mapUtil = MapUtil(
            context,
            object : MapLoiIml() {
                override fun onSuccess(location: AMapLocation) {
                    // Province, city and district fill the same three start levels the place popup
                    // sets.
                    startProvince = location.province
                    startCity = location.city
                    startArea = location.district
                    initData()
                }

                override fun onFail() {
                    initData()
                }
            })
        mapUtil.LoPoi()
    }

    /**
     * 初始化数据
     */
    fun initData() {
        // Goes through the initial-load stream, so its result reaches the getCargoListLd observer
        // rather than the refresh observer.
        viewModel.getCargoList(
            pageNumber,
            startProvince,
            startCity,
            startArea,
            destProvince,
            destCity,
            destArea,
            selectCarType,
            carLength,
            minLength,
            maxLength
        )
    }

    //init筛选栏
    private fun initFilter() {
        // Tapping the open start tab closes its popup. Tapping it while all tabs are closed, or
        // while another tab is open, opens the place popup. selectType is set first because the
        // popup's listeners read it to decide which side to write.
        contentView.findViewById<RelativeLayout>(R.id.start_re).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (selectType) {
                    NO_FILTER -> {
                        selectType = FILTER_START
                        showSelectPlacePop()
                    }
                    FILTER_START -> {
                        selectType = NO_FILTER
                        // Dismissing also runs the popup's dismiss listener, which sets NO_FILTER
                        // again.
                        placePop?.dismiss()
                    }
                    else -> {
                        selectType = FILTER_START
                        showSelectPlacePop()
                    }
                }
                setSelectIndex(selectType)
            }
        })

        // Same toggle as the start tab. The shared place popup writes the destination fields here
        // because selectType is FILTER_DESTINATION.
        contentView.findViewById<RelativeLayout>(R.id.destination_re).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (selectType) {
                    NO_FILTER -> {
                        selectType = FILTER_DESTINATION
                        showSelectPlacePop()
                    }
                    FILTER_DESTINATION -> {
                        selectType = NO_FILTER
                        placePop?.dismiss()
                    }
                    else -> {
                        selectType = FILTER_DESTINATION
                        showSelectPlacePop()
                    }
                }
                setSelectIndex(selectType)
            }
        })

        contentView.findViewById<RelativeLayout>(R.id.car_type_re).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Three-way toggle: closed -> type tab open, type tab open -> closed, another tab
                // open -> type tab open.
                selectType = if (selectType == NO_FILTER) {
                    FILTER_CAR_TYPE
                } else {
                    if (selectType == FILTER_CAR_TYPE) {
                        NO_FILTER
                    } else {
                        FILTER_CAR_TYPE
                    }
                }
                setSelectIndex(selectType)
                if (selectType == NO_FILTER) {
                    carTypePop?.dismiss()
                    return
                }
                // With an empty cache, the getCarTypeListLd observer opens the popup once the
                // names arrive.
                if (carTypeList.size == 0) {
                    viewModel.getCarTypeList()
                } else {
                    showSelectCarType(carTypeList)
                }
            }
        })

        contentView.findViewById<RelativeLayout>(R.id.car_length_re).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same toggle as the type tab. The popup opens only after setSelectIndex below,
                // and only if the tab ends up open.
                when (selectType) {
                    NO_FILTER -> {
                        selectType = FILTER_CAR_LENGTH
                    }
                    FILTER_CAR_LENGTH -> {
                        selectType = NO_FILTER
                        carLengthPop?.dismiss()
                    }
                    else -> {
                        selectType = FILTER_CAR_LENGTH
                    }
                }
                setSelectIndex(selectType)
                // Nothing to open; the dismiss above has already reset the tab through the
                // listener.
                if (selectType == NO_FILTER) {
                    return
                }
                if (carLengthList.size == 0) {
                    viewModel.getCarLengthList()
                } else {
                    showSelectCarLength(carLengthList)
                }
            }
        })
    }

    //设置筛选栏颜色及点击后状态
    private fun setSelectIndex(index: Int) {
        // Repaints all four tabs. The tab whose constant equals index gets the up arrow and
        // top_bar_blue text; the others get the down arrow and black_555. The context?.let blocks
        // skip the colour change when no context is attached.
        contentView.findViewById<ImageView>(R.id.start_arrow).setBackgroundResource(if (index == FILTER_START) R.mipmap.fiflter_arrow_up else R.mipmap.filter_arrow_down)
        context?.let {
            contentView.findViewById<TextView>(R.id.start_tv).setTextColor(
                ContextCompat.getColor(
                    it,
                    if (index == FILTER_START) R.color.top_bar_blue else R.color.black_555
                )
            )
        }
        contentView.findViewById<ImageView>(R.id.destination_arrow).setBackgroundResource(if (index == FILTER_DESTINATION) R.mipmap.fiflter_arrow_up else R.mipmap.filter_arrow_down)
        context?.let {
            contentView.findViewById<TextView>(R.id.destination_tv).setTextColor(
                ContextCompat.getColor(
                    it,
                    if (index == FILTER_DESTINATION) R.color.top_bar_blue else R.color.black_555
                )
            )
        }
        contentView.findViewById<ImageView>(R.id.car_type_arrow).setBackgroundResource(if (index == FILTER_CAR_TYPE) R.mipmap.fiflter_arrow_up else R.mipmap.filter_arrow_down)
        context?.let {
            contentView.findViewById<TextView>(R.id.car_type_tv).setTextColor(
                ContextCompat.getColor(
                    it,
                    if (index == FILTER_CAR_TYPE) R.color.top_bar_blue else R.color.black_555
                )
            )
        }
        contentView.findViewById<ImageView>(R.id.car_length_arrow).setBackgroundResource(if (index == FILTER_CAR_LENGTH) R.mipmap.fiflter_arrow_up else R.mipmap.filter_arrow_down)
        context?.let {
            contentView.findViewById<TextView>(R.id.car_length_tv).setTextColor(
                ContextCompat.getColor(
                    it,
                    if (index == FILTER_CAR_LENGTH) R.color.top_bar_blue else R.color.black_555
                )
            )
        }
    }

    //显示车型筛选窗口
    @SuppressLint("InflateParams")
    private fun showSelectCarType(typeList: List<String>) {
        // Builds a new popup on each call. Its height fills the screen below divide_view: with a
        // device height of 1920 and divide_view's top at 400, the popup gets 1920 - 400 - 1 =
        // 1519.
        val location = IntArray(2)
        contentView.findViewById<View>(R.id.divide_view).getLocationOnScreen(location)
        //窗口显示区域为筛选栏下方
        val height: Int = AndroidTool.getDeviceHeight(activity!!) - location[1] - 1
        val carTypePopContentView = LayoutInflater.from(context).inflate(R.layout.selelct_cartype_layout, null)
        carTypePop = CommonPopupWindow.Builder(context)
            .setView(carTypePopContentView)
            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, height)
            .setBackGroundLevel(1.0f)
            .setOutsideTouchable(true)
            .setAnimationStyle(R.style.AnimHorizontal)
            .create()
        // Whatever closes the popup (mask, item, tab or outside touch) resets the tab state here.
        carTypePop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                selectType = NO_FILTER
                setSelectIndex(selectType)
            }
        })
        // Tapping the mask area outside the list closes the popup without choosing a type.
        carTypePopContentView.findViewById<View>(R.id.car_type_mask_view).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                carTypePop?.dismiss()
            }
        })
        carTypePopContentView.findViewById<ListView>(R.id.car_type_lv).adapter = CarTypeAdapter(typeList, context)
        // Anchored to start_re, whereas the length popup anchors to divide_view.
        carTypePop?.showAsDropDown(contentView.findViewById<View>(R.id.start_re))
        carTypePopContentView.findViewById<ListView>(R.id.car_type_lv).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showProgressDlg()
                // Reads carTypeList rather than typeList; both callers pass carTypeList, so
                // positions match the rows shown.
                selectCarType = carTypeList[position]
                // Shows the chosen type in car_type_selected_re so it can be cleared later.
                requireView().findViewById<RelativeLayout>(R.id.car_type_selected_re).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.car_type_selected_tv).text = selectCarType
                // Reloads through the refresh stream with the new type and all other filters
                // unchanged.
                viewModel.reCargoList(
                    startProvince,
                    startCity,
                    startArea,
                    destProvince,
                    destCity,
                    destArea,
                    selectCarType,
                    carLength,
                    minLength,
                    maxLength
                )
                // The clear button's listener is set again on each selection. Clearing empties the
                // type, hides the selection row and reloads.
                requireView().findViewById<ImageView>(R.id.car_type_clear_iv)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            selectCarType = ""
                            requireView().findViewById<RelativeLayout>(R.id.car_type_selected_re).visibility = View.GONE
                            showProgressDlg()
                            viewModel.reCargoList(
                                startProvince,
                                startCity,
                                startArea,
                                destProvince,
                                destCity,
                                destArea,
                                selectCarType,
                                carLength,
                                minLength,
                                maxLength
                            )
                        }
                    })
                // Dismissing resets the tab through the dismiss listener.
                carTypePop?.dismiss()
            }
        })
    }

    //显示车长筛选窗口
    @SuppressLint("InflateParams")
    private fun showSelectCarLength(list: List<String>) {
        // Uses the same sizing as the type popup. Tapping a preset only marks it in
        // CarLengthAdapter; nothing is applied until the confirm button reads the marked position
        // and both text fields.
        val location = IntArray(2)
        contentView.findViewById<View>(R.id.divide_view).getLocationOnScreen(location)
        //窗口显示区域为筛选栏下方
        val height: Int = AndroidTool.getDeviceHeight(activity!!) - location[1] - 1
        val carLengthPopContentView = LayoutInflater.from(context).inflate(R.layout.selelct_car_length_layout, null)
        carLengthPop = CommonPopupWindow.Builder(context)
            .setView(carLengthPopContentView)
            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, height)
            .setBackGroundLevel(1.0f)
            .setOutsideTouchable(true)
            .setAnimationStyle(R.style.AnimHorizontal)
            .create()
        carLengthPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                selectType = NO_FILTER
                setSelectIndex(selectType)
            }
        })
        carLengthPopContentView.findViewById<ListView>(R.id.car_length_lv).adapter = CarLengthAdapter(list, context)
        // Marks the tapped row without querying.
        carLengthPopContentView.findViewById<ListView>(R.id.car_length_lv).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (carLengthPopContentView.findViewById<ListView>(R.id.car_length_lv).adapter as CarLengthAdapter).setPosition(
                    position
                )
            }
        })
        carLengthPopContentView.findViewById<EditText>(R.id.min_car_length_edit).addTextChangedListener(
            DecimalInputTextWatcher(
                carLengthPopContentView.findViewById(R.id.min_car_length_edit),
                2,
                1
            )
        )
        carLengthPopContentView.findViewById<View>(R.id.car_length_mask_view).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                carLengthPop?.dismiss()
            }
        })
        carLengthPopContentView.findViewById<EditText>(R.id.max_car_length_edit).addTextChangedListener(
            DecimalInputTextWatcher(
                carLengthPopContentView.findViewById(R.id.max_car_length_edit),
                2,
                1
            )
        )
        carLengthPopContentView.findViewById<Button>(R.id.confirm_length_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Rejects the range only when both ends are filled and max <= min, e.g. min
                    // 9.6 with max 6.8, or both 4.2. With either end empty, no comparison is made.
                    // The toast says the maximum length must exceed the minimum.
                    if (!TextUtils.isEmpty(carLengthPopContentView.findViewById<EditText>(R.id.min_car_length_edit).text.toString())
                        && !TextUtils.isEmpty(
                            carLengthPopContentView.findViewById<EditText>(R.id.max_car_length_edit).text.toString()
                        )
                        && carLengthPopContentView.findViewById<EditText>(R.id.max_car_length_edit).text.toString()
                            .toDouble()
                        <= carLengthPopContentView.findViewById<EditText>(R.id.min_car_length_edit).text.toString()
                            .toDouble()
                    ) {
                        showToast("最大车长需大于最小车长")
                        return
                    }
                    // selectedPosition -1 means no preset was marked. The preset filter is
                    // cleared, and the tab label returns to 车长 (vehicle length).
                    if ((carLengthPopContentView.findViewById<ListView>(R.id.car_length_lv).adapter as CarLengthAdapter).selectedPosition == -1) {
                        carLength = ""
                        requireView().findViewById<TextView>(R.id.car_length_tv).text = "车长"
                    } else {
                        // The tab shows the preset with its 米 suffix, while the query gets the
                        // bare number.
                        carLength = carLengthList[(carLengthPopContentView.findViewById<ListView>(R.id.car_length_lv).adapter as CarLengthAdapter).selectedPosition].replace(
                            "米",
                            ""
                        )
                        requireView().findViewById<TextView>(R.id.car_length_tv).text = carLengthList[(carLengthPopContentView.findViewById<ListView>(R.id.car_length_lv).adapter as CarLengthAdapter).selectedPosition]
                    }
                    // Both ends are stored as raw text; an empty field leaves that end empty.
                    minLength =
                        if (TextUtils.isEmpty(carLengthPopContentView.findViewById<EditText>(R.id.min_car_length_edit).text.toString())) {
                            ""
                        } else {
                            carLengthPopContentView.findViewById<EditText>(R.id.min_car_length_edit).text.toString()
                        }
                    maxLength =
                        if (TextUtils.isEmpty(carLengthPopContentView.findViewById<EditText>(R.id.max_car_length_edit).text.toString())) {
                            ""
                        } else {
                            carLengthPopContentView.findViewById<EditText>(R.id.max_car_length_edit).text.toString()
                        }

                    // The range row is hidden when both ends are empty. Otherwise an empty minimum
                    // shows as 0 and an empty maximum as ~, e.g. min empty and max 9.6 gives
                    // "0-9.6米", and min 5 with max empty gives "5-~米".
                    if (TextUtils.isEmpty(minLength) && TextUtils.isEmpty(maxLength)) {
                        requireView().findViewById<RelativeLayout>(R.id.car_length_selected_re).visibility = View.GONE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.car_length_selected_re).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.car_length_range_selected_tv).text =
                            "${if (TextUtils.isEmpty(minLength)) "0" else minLength}-${if (TextUtils.isEmpty(
                                    maxLength
                                )
                            ) "~" else maxLength}米"
                    }
                    // Dismissing before the reload resets the tab through the dismiss listener.
                    carLengthPop?.dismiss()

                    // Clearing the range keeps the preset carLength and reloads with both ends
                    // empty.
                    requireView().findViewById<ImageView>(R.id.car_length_range_clear_iv)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                minLength = ""
                                maxLength = ""
                                requireView().findViewById<RelativeLayout>(R.id.car_length_selected_re).visibility =
                                    View.GONE
                                viewModel.reCargoList(
                                    startProvince,
                                    startCity,
                                    startArea,
                                    destProvince,
                                    destCity,
                                    destArea,
                                    selectCarType,
                                    carLength,
                                    minLength,
                                    maxLength
                                )
                            }
                        })
                    // Applies the preset and the range together through the refresh stream.
                    viewModel.reCargoList(
                        startProvince,
                        startCity,
                        startArea,
                        destProvince,
                        destCity,
                        destArea,
                        selectCarType,
                        carLength,
                        minLength,
                        maxLength
                    )
                }
            })
        // Anchored below divide_view, the same view whose position sized the popup.
        carLengthPop?.showAsDropDown(contentView.findViewById<View>(R.id.divide_view))
    }

    //显示地址筛选窗口
    @SuppressLint("InflateParams")
    private fun showSelectPlacePop() {
        //设置popupWindow显示区域
        val placePopContentView = LayoutInflater.from(context).inflate(R.layout.selelct_area_layout, null)
        // Three-column picker: province, then city, then area. Each deeper list is rebuilt from
        // regionDao when the level above is tapped, and a 全省/全市 head row (whole province / whole
        // city) stops at that level. selectType decides whether the start or destination fields
        // are written.
        val location = IntArray(2)
        contentView.findViewById<View>(R.id.divide_view).getLocationOnScreen(location)
        val height: Int = AndroidTool.getDeviceHeight(activity!!) - location[1] - 1
        placePop = CommonPopupWindow.Builder(context)
            .setView(placePopContentView)
            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, height)
            .setBackGroundLevel(1.0f)
            .setOutsideTouchable(true)
            .setAnimationStyle(R.style.AnimHorizontal)
            .create()
        // Local lists captured by the item listeners. They are cleared and refilled in place, so
        // each listener indexes the same list its adapter was built from.
        val cityList = ArrayList<RegionModel>()
        val areaList = ArrayList<RegionModel>()

        placePopContentView.findViewById<ListView>(R.id.province_lv).adapter = PlaceAdapter(provinceList, context)
        placePopContentView.findViewById<ListView>(R.id.province_lv).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // 全国 (whole country) clears all three levels of the active side, labels its tab
                // 全国, reloads and closes.
                if ("全国" == provinceList[position].name) {
                    //点击全国
                    if (selectType == FILTER_START) {
                        startProvince = ""
                        startCity = ""
                        startArea = ""
                        requireView().findViewById<TextView>(R.id.start_tv).text = "全国"
                    } else if (selectType == FILTER_DESTINATION) {
                        destProvince = ""
                        destCity = ""
                        destArea = ""
                        requireView().findViewById<TextView>(R.id.destination_tv).text = "全国"
                    }
                    showProgressDlg()
                    viewModel.reCargoList(
                        startProvince,
                        startCity,
                        startArea,
                        destProvince,
                        destCity,
                        destArea,
                        selectCarType,
                        carLength,
                        minLength,
                        maxLength
                    )
                    placePop?.dismiss()
                } else {
                    // The area column stays hidden until a city is chosen in the new province.
                    placePopContentView.findViewById<ListView>(R.id.city_lv).visibility = View.VISIBLE
                    placePopContentView.findViewById<ListView>(R.id.area_lv).visibility = View.GONE
                    cityList.clear()
                    //点击选择省份
                    // City and area of another province no longer apply, even if the popup is
                    // closed before a city is chosen.
                    if (selectType == FILTER_START) {
                        // Example: with the start set to province A, city B and area C, tapping A
                        // again keeps B and C, while tapping province D clears them before D is
                        // stored.
                        if (startProvince != provinceList[position].name) {
                            startCity = ""
                            startArea = ""
                        }
                        startProvince = provinceList[position].name
                    } else if (selectType == FILTER_DESTINATION) {
                        if (destProvince != provinceList[position].name) {
                            destCity = ""
                            destArea = ""
                        }
                        destProvince = provinceList[position].name
                    }
                    (placePopContentView.findViewById<ListView>(R.id.province_lv).adapter as PlaceAdapter).setPosition(
                        position
                    )
                    selectProvince = provinceList[position].name
                    // The head row lets the user stop at province level.
                    cityList.add(RegionModel("全省"))
                    // Cities are loaded by the tapped province row's id.
                    cityList.addAll(regionDao.loadCityList(provinceList[position].id))
                    (placePopContentView.findViewById<ListView>(R.id.province_lv).adapter as PlaceAdapter).setPosition(
                        position
                    )
                    placePopContentView.findViewById<ListView>(R.id.city_lv).adapter = PlaceAdapter(cityList, context)
                }
            }
        })
        placePopContentView.findViewById<View>(R.id.area_mask_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                placePop?.dismiss()
            }
        })
        placePopContentView.findViewById<ListView>(R.id.city_lv).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // 全省 keeps the province, clears city and area, labels the tab with the province
                // name, reloads and closes.
                if ("全省" == cityList[position].name) {
                    //点击全省
                    if (selectType == FILTER_START) {
                        startCity = ""
                        startArea = ""
                        requireView().findViewById<TextView>(R.id.start_tv).text = startProvince
                    } else if (selectType == FILTER_DESTINATION) {
                        destCity = ""
                        destArea = ""
                        requireView().findViewById<TextView>(R.id.destination_tv).text = destProvince
                    }
                    showProgressDlg()
                    viewModel.reCargoList(
                        startProvince,
                        startCity,
                        startArea,
                        destProvince,
                        destCity,
                        destArea,
                        selectCarType,
                        carLength,
                        minLength,
                        maxLength
                    )
                    placePop?.dismiss()
                } else {
                    //点击选择市
                    placePopContentView.findViewById<ListView>(R.id.area_lv).visibility = View.VISIBLE
                    areaList.clear()
                    if (selectType == FILTER_START) {
                        // Re-tapping the current city keeps the chosen area; a different city
                        // clears it.
                        if (startCity != cityList[position].name) {
                            startArea = ""
                        }
                        startCity = cityList[position].name
                    } else if (selectType == FILTER_DESTINATION) {
                        if (destCity != cityList[position].name) {
                            destArea = ""
                        }
                        destCity = cityList[position].name
                    }
                    selectCity = cityList[position].name
                    (placePopContentView.findViewById<ListView>(R.id.city_lv).adapter as PlaceAdapter).setPosition(
                        position
                    )
                    areaList.add(RegionModel("全市"))
                    // Areas are loaded by the tapped city row's id, after the 全市 head row.
                    areaList.addAll(regionDao.loadAreaList(cityList[position].id))
                    placePopContentView.findViewById<ListView>(R.id.area_lv).adapter = PlaceAdapter(areaList, context)
                }
            }
        })
        placePopContentView.findViewById<ListView>(R.id.area_lv).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //点击选择最后一个区
                if ("全市" == areaList[position].name) {
                    //点击全市
                    if (selectType == FILTER_START) {
                        startArea = ""
                        requireView().findViewById<TextView>(R.id.start_tv).text = startCity
                    } else if (selectType == FILTER_DESTINATION) {
                        destArea = ""
                        requireView().findViewById<TextView>(R.id.destination_tv).text = destCity
                    }
                } else {
                    if (selectType == FILTER_START) {
                        startArea = areaList[position].name
                    } else if (selectType == FILTER_DESTINATION) {
                        destArea = areaList[position].name
                    }
                    if (selectType == FILTER_START) {
                        requireView().findViewById<TextView>(R.id.start_tv).text = areaList[position].name
                    } else if (selectType == FILTER_DESTINATION) {
                        requireView().findViewById<TextView>(R.id.destination_tv).text = areaList[position].name
                    }
                }
                showProgressDlg()
                viewModel.reCargoList(
                    startProvince,
                    startCity,
                    startArea,
                    destProvince,
                    destCity,
                    destArea,
                    selectCarType,
                    carLength,
                    minLength,
                    maxLength
                )
                placePop?.dismiss()
            }
        })
        // Closing the place popup by any route draws all tabs closed again.
        placePop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                selectType = NO_FILTER
                setSelectIndex(selectType)
            }
        })
        // Shown below start_re for both the start and destination tabs.
        placePop?.showAsDropDown(contentView.findViewById<View>(R.id.start_re))
    }


    override fun onDestroy() {
        super.onDestroy()
        // mapUtil is only created in onFragmentFirstVisible, so the isInitialized check skips
        // destroy when the fragment is destroyed before that hook runs.
        if (::mapUtil.isInitialized) mapUtil.destroy()
    }
}
