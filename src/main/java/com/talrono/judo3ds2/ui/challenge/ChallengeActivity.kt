package com.talrono.judo3ds2.ui.challenge

import android.annotation.SuppressLint
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal const val KEY_CHALLENGE_EXTRA = "CHALLENGE_EXTRA_KEY"
internal const val KEY_CRES = "CRES_KEY"
/**
 * Two minutes: 2 * 60 * 1000 = 120000 ms.
 */
internal const val TWO_MINUTES_IN_MILLIS = 2 * 60 * 1000L
internal const val ONE_SECOND_IN_MILLIS = 1000L

@SuppressLint("CommitTransaction")
internal inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    // commit() is called on whatever the lambda returns, so the lambda must return the transaction
    // it was given.
    beginTransaction().func().commit()
}

internal fun AppCompatActivity.replaceFragment(fragment: Fragment, @IdRes frameId: Int) =
        supportFragmentManager.inTransaction { replace(frameId, fragment) }
