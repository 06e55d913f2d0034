/*
 * Gives the app one shared event channel: any object published goes to every listener, filtered by
 * requested class.
 */
package com.ralnono.kaizen.android.rxevent

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object Bus {

    /**
     * A PublishSubject replays nothing, so listeners only receive events posted after they
     * subscribe.
     */
    private val publisher: PublishSubject<Any> = PublishSubject.create()

    // Post Event
    fun publish(event: Any) {
        publisher.onNext(event)
    }

    // Listen Event
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
