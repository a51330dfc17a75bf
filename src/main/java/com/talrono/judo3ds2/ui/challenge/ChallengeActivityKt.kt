@file:JvmName("ChallengeActivityKt")

package com.talrono.judo3ds2.ui.challenge

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

const val KEY_CHALLENGE_EXTRA = "CHALLENGE_EXTRA_KEY"
const val KEY_CRES = "CRES_KEY"

/**
 * Int value 120000, added to the Long timeout in navigate.
 */
const val TWO_MINUTES_IN_MILLIS = 2 * 60 * 1000
const val ONE_SECOND_IN_MILLIS = 1000.toLong()

/**
 * commit only schedules the transaction; it runs later on the main thread.
 */
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int) {
    supportFragmentManager.inTransaction { replace(frameId, fragment) }
}
