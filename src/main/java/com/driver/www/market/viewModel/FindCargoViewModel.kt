/*
 * Holds the LiveData a cargo-search screen observes and fills it from MarketSource requests. Each
 * public method runs one request on the IO scheduler, switches to the main thread, and posts a
 * Resource to its own LiveData: success with data and encrypt when the code equals
 * Property.SUCCESSCODE, an error with the server code and message otherwise, and error("error",
 * null) when the stream itself fails. Three methods share the same cargo query but post to
 * separate LiveData, so an observer can tell a first load, a refresh and a next page apart. All
 * subscriptions live in one CompositeDisposable that is disposed when the ViewModel is cleared.
 */
package com.driver.www.market.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.driver.www.base.HttpService
import com.driver.www.entity.Resource
import com.driver.www.market.bean.CarLengthBean
import com.driver.www.market.bean.CarTypeBean
import com.driver.www.market.bean.CargoBean
import com.driver.www.market.repo.MarketSource
import com.driver.www.util.Property
import com.driver.www.webtool.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FindCargoViewModel: ViewModel() {
    /**
     * One repository over the Retrofit HttpService, built once per ViewModel instance.
     */
    private val source = MarketSource(RetrofitManager.RetrofitManagerBuild.getInstance()
        .creat(HttpService::class.java))
    /**
     * Collects every request subscription so onCleared can cancel any still running.
     */
    private val disposable = CompositeDisposable()

    /**
     * Results of getCargoList; reCargoListLd and loadMoreCargoListLd carry the same list type for
     * refresh and paging.
     */
    val getCargoListLd = MutableLiveData<Resource<List<CargoBean>>>()
    val reCargoListLd = MutableLiveData<Resource<List<CargoBean>>>()
    val getCarTypeListLd = MutableLiveData<Resource<List<CarTypeBean>>>()
    val getCarLengthLd = MutableLiveData<Resource<List<CarLengthBean>>>()
    val loadMoreCargoListLd = MutableLiveData<Resource<List<CargoBean>>>()

    fun getCargoList(page: Int, shippingProvince: String, shippingCity: String, consignmentAreaCounty: String, receivingProvince: String,
                 receivingCity: String, receivingAreaCounty: String, requiredVehicleType: String, requiredVehicleLength: String,
                     requiredVehicleLengthMin: String, requiredVehicleLengthMax: String){
        // Observing on the main thread is required because LiveData.value may only be set from the
        // main thread.
        disposable.add(source.getCargoList(page, shippingProvince, shippingCity, consignmentAreaCounty, receivingProvince, receivingCity, receivingAreaCounty, requiredVehicleType,
        requiredVehicleLength, requiredVehicleLengthMin, requiredVehicleLengthMax)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource ->
                if (resource.code == Property.SUCCESSCODE){
                    getCargoListLd.value = Resource.success(resource.data, resource.encrypt)
                }else{
                    getCargoListLd.value = Resource.error(resource.code, resource.msg)
                }
            }, {
                // A thrown error, such as a network failure, has no server code, so the literal
                // "error" is posted as the code with a null message.
                getCargoListLd.value = Resource.error("error", null)
            }))
    }

    /**
     * Same query as getCargoList but always page 1, posting to reCargoListLd.
     */
    fun reCargoList(shippingProvince: String, shippingCity: String, consignmentAreaCounty: String, receivingProvince: String,
                    receivingCity: String, receivingAreaCounty: String, requiredVehicleType: String, requiredVehicleLength: String,
        requiredVehicleLengthMin: String, requiredVehicleLengthMax: String){
        disposable.add(source.getCargoList(1, shippingProvince, shippingCity, consignmentAreaCounty, receivingProvince, receivingCity, receivingAreaCounty, requiredVehicleType,
            requiredVehicleLength, requiredVehicleLengthMin, requiredVehicleLengthMax).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource ->
                if (resource.code == Property.SUCCESSCODE){
                    reCargoListLd.value = Resource.success(resource.data, resource.encrypt)
                }else{
                    reCargoListLd.value = Resource.error(resource.code, resource.msg)
                }
            },{
                reCargoListLd.value = Resource.error("error", null)
            }))
    }

    /**
     * The caller tracks the page number; nothing here remembers the last page loaded, so passing
     * the same page twice fetches it twice.
     */
    fun loadMoreCargoList(page: Int,
        shippingProvince: String, shippingCity: String, consignmentAreaCounty: String, receivingProvince: String,
    receivingCity: String, receivingAreaCounty: String, requiredVehicleType: String, requiredVehicleLength: String,
                          requiredVehicleLengthMin: String, requiredVehicleLengthMax: String){
        disposable.add(source.getCargoList(page, shippingProvince, shippingCity, consignmentAreaCounty, receivingProvince, receivingCity, receivingAreaCounty, requiredVehicleType,
            requiredVehicleLength, requiredVehicleLengthMin, requiredVehicleLengthMax).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource ->
                if (resource.code == Property.SUCCESSCODE){
                    loadMoreCargoListLd.value = Resource.success(resource.data, resource.encrypt)
                }else{
                    loadMoreCargoListLd.value = Resource.error(resource.code, resource.msg)
                }
            },{
                loadMoreCargoListLd.value = Resource.error("error", null)
            }))
    }

    /**
     * Takes no filters; the vehicle type list goes to getCarTypeListLd.
     */
    fun getCarTypeList(){
        disposable.add(source.getCarTypeList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource ->
                if (resource.code == Property.SUCCESSCODE){
                    getCarTypeListLd.value = Resource.success(resource.data, resource.encrypt)
                }else{
                    getCarTypeListLd.value = Resource.error(resource.code, resource.msg)
                }
            }, {
                getCarTypeListLd.value = Resource.error("error", null)
            }))
    }


    /**
     * Same pattern as getCarTypeList, posting the vehicle length list to getCarLengthLd.
     */
    fun getCarLengthList(){
        disposable.add(source.getCarLengthList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({resource ->
                if (resource.code == Property.SUCCESSCODE){
                    getCarLengthLd.value = Resource.success(resource.data, resource.encrypt)
                }else{
                    getCarLengthLd.value = Resource.error(resource.code, resource.msg)
                }
            }, {
                getCarLengthLd.value = Resource.error("error", null)
            }))
    }

    /**
     * Disposing stops pending requests from writing to LiveData after the ViewModel is gone; the
     * disposable cannot be reused afterward, which matches the ViewModel's end of life.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
