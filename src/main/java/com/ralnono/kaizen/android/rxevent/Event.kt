package com.ralnono.kaizen.android.rxevent

//Data classes for passing data using eventBus
class Event {

    /**
     * Delivered only to subscribers of Bus.listen(OnFetchUserDetails::class.java), since ofType
     * filters by class.
     */
    data class OnFetchUserDetails(val data: String)
}
