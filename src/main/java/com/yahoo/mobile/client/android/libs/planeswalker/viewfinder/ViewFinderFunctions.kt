/*
 * Supplies `by view(id)` delegates. Activities and fragments get ViewFinders that reset when their
 * view is destroyed, while plain views and view holders use Kotlin lazy, which keeps the first
 * lookup for the delegate's whole lifetime.
 */
@file:JvmName("ViewFinderKt")

package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

fun <T : View> AppCompatActivity.view(id: Int): ViewFinder<T> =
        ActivityViewFinder(this) { findViewById<T>(id) }

/**
 * Throws if read while the fragment has no root view, e.g. before onCreateView returns.
 */
fun <T : View> Fragment.view(id: Int): ViewFinder<T> = FragmentViewFinder(this) {
    (view
            ?: throw IllegalStateException(
                    "fragment root view is null, maybe calling this view after fragment got detached."))
            .findViewById<T>(id)
}

fun <T : View> View.view(id: Int) = lazy { findViewById<T>(id) }

fun <T : View> RecyclerView.ViewHolder.view(id: Int) =
        lazy { itemView.findViewById<T>(id) }
