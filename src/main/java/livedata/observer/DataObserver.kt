package livedata.observer

import androidx.lifecycle.Observer

/**
 * A LiveData observer that can be written as a lambda: DataObserver<T> { value -> }.
 */
fun interface DataObserver<T> : Observer<T>
