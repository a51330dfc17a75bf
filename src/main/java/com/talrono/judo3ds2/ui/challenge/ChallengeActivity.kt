/*
 * Runs the challenge UI from launch to finish. start parks the receiver in ChallengeReceiverHolder
 * and launches the activity with a ChallengeExtra. onCreate reads that extra before anything
 * touches viewModel, because the lazy factory needs it. After that, the ViewModel's
 * navigationTarget picks the fragment for each CRes, and its challengeEffect closes the activity.
 * Fragments report back through onSubmit and onSubmitError, and a progress dialog covers each wait
 * for the ACS.
 */
package com.talrono.judo3ds2.ui.challenge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.api.model.AcsUiType
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.ChallengeActivityBinding
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.parcelable
import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import com.talrono.judo3ds2.ui.challenge.html.HtmlChallengeFragment
import com.talrono.judo3ds2.ui.challenge.model.ChallengeData
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import com.talrono.judo3ds2.ui.challenge.multiselect.MultiSelectChallengeFragment
import com.talrono.judo3ds2.ui.challenge.oob.OobFragment
import com.talrono.judo3ds2.ui.challenge.singleselect.SingleSelectChallengeFragment
import com.talrono.judo3ds2.ui.challenge.text.TextChallengeFragment
import com.talrono.judo3ds2.ui.views.ProgressDialogFragment
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Both keys are used for the launch intent and for each fragment's arguments bundle.
 */
internal const val KEY_CHALLENGE_EXTRA = "CHALLENGE_EXTRA_KEY"
internal const val KEY_CRES = "CRES_KEY"
internal const val TWO_MINUTES_IN_MILLIS = 2 * 60 * 1000L
internal const val ONE_SECOND_IN_MILLIS = 1000L

@SuppressLint("CommitTransaction")
internal inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

internal fun AppCompatActivity.replaceFragment(fragment: Fragment, @IdRes frameId: Int) =
        supportFragmentManager.inTransaction { replace(frameId, fragment) }

/**
 * Hosts the challenge screens. The ViewModel talks to the ACS and tells the app's receiver how the
 * challenge ended; this activity shows the screen each CRes asks for and finishes at the end.
 */
class ChallengeActivity : AppCompatActivity(), ChallengeCallback {

    /**
     * Must be assigned before viewModel is first read, since the lazy factory captures it.
     */
    private lateinit var challengeExtra: ChallengeExtra

    // Each activity instance takes the receiver from the holder; only the first one, which creates
    // the ViewModel, gets it; a recreated activity finds the ViewModel and leaves the factory unused.
    private val viewModel: ChallengeViewModel by lazy {
        ViewModelProvider(this, ChallengeViewModel.Factory(challengeExtra, ChallengeReceiverHolder.take()))[ChallengeViewModel::class.java]
    }

    /**
     * Holds the last CRes put on screen, so re-emissions after each return to STARTED don't
     * rebuild the fragment. It lives only in this instance.
     */
    private var shownCRes: CRes? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ChallengeActivityBinding.inflate(layoutInflater).root)

        // The activity cannot run without the extra, so it throws here, before the ViewModel is
        // created.
        challengeExtra = intent.parcelable(KEY_CHALLENGE_EXTRA)
            ?: throw SDKRuntimeException("ChallengeExtra cannot be null")

        // Covers the screen until the first navigate or the ending effect hides the spinner.
        if (viewModel.isInitialChallenge()) {
            showProgress()
        }
        if (savedInstanceState == null) {
            // timeOut is in minutes, so 5 gives 5 * 60 * 1000 = 300000 ms. It runs only on first
            // creation, so a rotation doesn't restart the countdown.
            viewModel.startTimer(challengeExtra.timeOut * 60 * ONE_SECOND_IN_MILLIS)
        }

        // Replaces the default back behaviour: the activity stays open until challengeEffect
        // emits.
        onBackPressedDispatcher.addCallback(this) {
            showProgress()
            viewModel.send(ChallengeAction.Cancel)
        }

        lifecycleScope.launch {
            // Collection pauses while stopped, so fragment transactions only run when the state
            // can still be committed. filterNotNull skips the empty target.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.navigationTarget.filterNotNull().collect(::navigate)
            }
        }
        // Collected for as long as the activity lives, so no ending is missed while it is stopped.
        lifecycleScope.launch {
            viewModel.challengeEffect.collect {
                hideProgress()
                finish()
            }
        }
    }

    override fun onSubmit(challengeData: ChallengeData) {
        showProgress()
        viewModel.send(ChallengeAction.Submit(challengeData))
    }

    /**
     * Ends at once, without waiting for challengeEffect. Cancelling the timer first keeps it from
     * reporting a second ending.
     */
    override fun onSubmitError(exception: Exception) {
        viewModel.cancelTimer()
        viewModel.notifySubmitError(exception)
        finish()
    }

    private fun navigate(cRes: CRes) {
        hideProgress()
        // Uses CRes's equals, so an equal response arriving again is ignored.
        if (cRes == shownCRes) return
        shownCRes = cRes

        val fragment = when (cRes.acsUiType) {
            AcsUiType.TEXT.value -> TextChallengeFragment()
            AcsUiType.SINGLE_SELECT.value -> SingleSelectChallengeFragment()
            AcsUiType.MULTI_SELECT.value -> MultiSelectChallengeFragment()
            AcsUiType.OOB.value -> OobFragment()
            AcsUiType.HTML.value -> HtmlChallengeFragment()
            else -> return onSubmitError(SDKRuntimeException("Unsupported acsUiType ${cRes.acsUiType}"))
        }
        fragment.arguments = bundleOf(KEY_CRES to cRes, KEY_CHALLENGE_EXTRA to challengeExtra)
        replaceFragment(fragment, R.id.rootContainer)
    }

    private fun showProgress() {
        val fragmentManager = supportFragmentManager
        // Showing after the state is saved would fail, and the tag check keeps repeated calls to
        // one dialog.
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) != null) return
        ProgressDialogFragment.newInstance(challengeExtra.directoryServerID)
            .show(fragmentManager, ProgressDialogFragment.TAG)
    }

    private fun hideProgress() {
        (supportFragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) as? ProgressDialogFragment)
            ?.dismissAllowingStateLoss()
    }

    companion object {
        fun start(context: Context, receiver: ChallengeStatusReceiver, challengeExtra: ChallengeExtra) {
            // Must happen before startActivity so that the new activity's ViewModel factory can
            // take it.
            ChallengeReceiverHolder.put(receiver)
            val intent = Intent(context, ChallengeActivity::class.java)
                .putExtra(KEY_CHALLENGE_EXTRA, challengeExtra)
            // Starting an activity from a non-activity context needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
