package com.dratavo.code.customui

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Epoxy holder whose views are declared with `val x: V by bind(id)`: each view is looked up in the
 * bound item view on first use and kept.
 */
abstract class BaseEpoxyHolder : EpoxyHolder() {
    private lateinit var view: View

    override fun bindView(itemView: View) {
        // Must run before any bound property is read, or the lateinit view throws.
        view = itemView
    }

    protected fun <V : View> bind(id: Int): ReadOnlyProperty<BaseEpoxyHolder, V> =
        object : ReadOnlyProperty<BaseEpoxyHolder, V> {
            // Cached per property, so findViewById runs only on the first read.
            private var value: V? = null

            override fun getValue(thisRef: BaseEpoxyHolder, property: KProperty<*>): V =
                value ?: (thisRef.view.findViewById<V>(id)
                    ?: throw IllegalStateException("View id $id for '${property.name}' not found")).also { value = it }
        }
}
