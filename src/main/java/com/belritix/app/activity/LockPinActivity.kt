/*
 * Shows a PIN pad in an overlay window that either unlocks (when started with the fromLockscreen
 * extra) or sets a new four-digit PIN by asking for it twice. onCreate builds the overlay, loads
 * the key and dot images through setupViews and processPasscode, and starts a clock that reposts
 * itself every second until onDestroy. onTouch swaps a key's image and performs its click, and
 * onClickMethod appends a tapped key's tag and hands the entry to processPasscode; removeLastDigit
 * undoes one digit. At four digits processPasscode checks the entry against the PIN in the
 * pref_lock preferences or, during setup, against the previous entry, storing the PIN and starting
 * LockScreenService on a match. dismissLockScreen takes the overlay down and finishes the
 * activity.
 */
package com.belritix.app.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.belritix.app.R
import com.belritix.app.helpers.App
import com.belritix.app.service.LockScreenService

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as the touch listener for all ten digit keys.
 */
class LockPinActivity : Activity(), View.OnTouchListener {
    /**
     * Counts complete four-digit entries. It starts at 1 and processPasscode raises it on each
     * entry: 2 marks a first entry (an unlock attempt, or the first setup entry), and 3 marks the
     * setup confirmation. A failed unlock lowers it again, so in unlock mode it never reaches 3.
     */
    private var noActivity = 1
    /**
     * Digits typed so far, zero to four characters, emptied after each complete entry.
     */
    private var firstPasscode: String = ""
    /**
     * The previous complete entry, which the setup confirmation must equal.
     */
    private var secondPasscode: String = ""
    /**
     * Drives the clock; onDestroy removes its pending tick and clears it.
     */
    private var m_Handler: Handler? = null
    private lateinit var lockScreen: RelativeLayout
    /**
     * Key and dot images, each decoded from a custom file in the app's private lockscreen
     * directory when present, else from a bundled drawable.
     */
    private lateinit var bitmapDelete: Bitmap
    private lateinit var bitmapEmpty: Bitmap
    private lateinit var bitmapSelect: Bitmap
    private lateinit var bitmapFull: Bitmap
    private lateinit var bitmapPin: Bitmap
    private lateinit var myPathEmpty: File
    private lateinit var myPathDelete: File
    private lateinit var myPathSelect: File
    private lateinit var myPathFull: File
    private lateinit var myPathPin: File

    /**
     * True selects unlock mode: back is ignored and entries are checked against the stored PIN;
     * otherwise the activity sets a new PIN.
     */
    private var isFromLockscreen: Boolean = false
    /**
     * Calls tickClock, which posts this same runnable again, so the clock keeps ticking.
     */
    private lateinit var mRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves the flag false, which means setup mode.
        intent.extras?.let {
            isFromLockscreen = it.getBoolean("fromLockscreen")
        }

        val inflater = layoutInflater
        lockScreen = inflater.inflate(R.layout.activity_lock_pin, null) as RelativeLayout
        val layoutParams: WindowManager.LayoutParams
        val currentapiVersion = Build.VERSION.SDK_INT

        if (currentapiVersion >= Build.VERSION_CODES.O) {
            layoutParams = WindowManager.LayoutParams( // Shown over all apps
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,  // Doesn't take focus from the current app
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,  // Transparent background
                PixelFormat.TRANSLUCENT
            )
        } else {
            layoutParams = WindowManager.LayoutParams( // Regular application window
                WindowManager.LayoutParams.TYPE_APPLICATION,  // Doesn't take focus from the current app
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  // Transparent background
                PixelFormat.TRANSLUCENT
            )
        }
        // Keep the status bar from being translucent
        layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        if (currentapiVersion >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        }
        lockScreen.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
        )

        // If addView throws, the same view and params go into the activity's own content instead;
        // dismissLockScreen and onDestroy both handle either parent.
        try {
            if (windowManager != null) {
                windowManager.addView(lockScreen, layoutParams)
            }
        } catch (e: RuntimeException) {
            addContentView(
                lockScreen,
                layoutParams
            )
        }

        // setupViews must run first, since it sets the file paths and bitmapEmpty. With an empty
        // passcode, processPasscode here only loads bitmapFull, so the first digit can draw a
        // filled dot.
        setupViews()
        processPasscode()

        // A Handler built without arguments uses the current thread's looper, here the main one,
        // so every tick runs on the UI thread.
        val tickHandler = Handler()
        m_Handler = tickHandler
        mRunnable = Runnable { tickClock(this, tickHandler) }
        // The first tick runs at once; each later one follows one second after the last.
        mRunnable.run()

        App.setWallpaperBlurredInto(applicationContext, lockScreen.findViewById<ImageView>(R.id.image_view))
    }

    /**
     * In unlock mode back does nothing, so it cannot close the PIN pad.
     */
    override fun onBackPressed() {
        if (!isFromLockscreen) {
            super.onBackPressed()
        }
    }

    /**
     * Wires the ten keys to onTouch and loads every image except the filled dot, which
     * processPasscode loads.
     */
    fun setupViews() {
        vibrator = this.getSystemService(VIBRATOR_SERVICE) as Vibrator

        lockScreen.findViewById<ImageView>(R.id.imageNo0).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo1).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo2).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo3).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo4).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo5).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo6).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo7).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo8).setOnTouchListener(this)
        lockScreen.findViewById<ImageView>(R.id.imageNo9).setOnTouchListener(this)

        // getDir returns the private lockscreen directory, creating it if needed. picture0 to
        // picture4 hold the delete, empty dot, filled dot, pressed key and key images, in that
        // order.
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir("lockscreen", Context.MODE_PRIVATE)
        myPathDelete = File(directory, "picture0.jpg")
        myPathEmpty = File(directory, "picture1.jpg")
        myPathFull = File(directory, "picture2.jpg")
        myPathSelect = File(directory, "picture3.jpg")
        myPathPin = File(directory, "picture4.jpg")
        // Each image comes from its file when that exists, else from the bundled drawable, and is
        // then set on the delete button, the four dots and the ten keys.
        try {
            if (myPathSelect.exists()) {
                bitmapSelect = FileInputStream(myPathSelect).use { BitmapFactory.decodeStream(it) }
            } else {
                bitmapSelect =
                    BitmapFactory.decodeResource(resources, R.drawable.pin_1_select)
            }

            if (myPathDelete.exists()) {
                bitmapDelete = FileInputStream(myPathDelete).use { BitmapFactory.decodeStream(it) }
            } else {
                bitmapDelete =
                    BitmapFactory.decodeResource(resources, R.drawable.pin_delete1)
            }

            if (myPathEmpty.exists()) {
                bitmapEmpty = FileInputStream(myPathEmpty).use { BitmapFactory.decodeStream(it) }
            } else {
                bitmapEmpty =
                    BitmapFactory.decodeResource(resources, R.drawable.pin_empty1)
            }

            if (myPathPin.exists()) {
                bitmapPin = FileInputStream(myPathPin).use { BitmapFactory.decodeStream(it) }
            } else {
                bitmapPin = BitmapFactory.decodeResource(resources, R.drawable.pin_1)
            }

            lockScreen.findViewById<ImageView>(R.id.imageDelete).setImageBitmap(bitmapDelete)
            lockScreen.findViewById<ImageView>(R.id.im_pin1).setImageBitmap(bitmapEmpty)
            lockScreen.findViewById<ImageView>(R.id.im_pin2).setImageBitmap(bitmapEmpty)
            lockScreen.findViewById<ImageView>(R.id.im_pin3).setImageBitmap(bitmapEmpty)
            lockScreen.findViewById<ImageView>(R.id.im_pin4).setImageBitmap(bitmapEmpty)
            lockScreen.findViewById<ImageView>(R.id.imageNo0).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo1).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo2).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo3).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo4).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo5).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo6).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo7).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo8).setImageBitmap(bitmapPin)
            lockScreen.findViewById<ImageView>(R.id.imageNo9).setImageBitmap(bitmapPin)
        } catch (e: FileNotFoundException) {

            Log.e("CATCH", "- - - - - - - - - - -")

            e.printStackTrace()
        }
    }

    /**
     * The delete button removes one digit. Any other ImageView adds its tag, but only while fewer
     * than four digits are held, so an entry never exceeds four.
     */
    fun onClickMethod(view: View) {
        if (view.id == R.id.delete_btn) {
            // remove the last entered digit
            removeLastDigit()
        } else {
            // append the tapped digit
            if (firstPasscode.length < 4 && view is ImageView) {
                // Kotlin's String plus takes Any?, so the tag's string form is appended; taps on
                // keys tagged 1, 2, 3 give "123".
                firstPasscode += view.tag
                processPasscode()
            }
        }
    }

    /**
     * Fills the dot for the current length and acts on a complete four-digit entry. In setup, 1234
     * then 1234 raises noActivity to 2 and then 3; the second entry equals secondPasscode, so the
     * PIN is stored. 1234 then 5678 instead clears both entries and starts setup over.
     */
    private fun processPasscode() {
        val sharedPreferences =
            getSharedPreferences("pref_lock", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Reloaded on every call, from the custom file when present, else from the bundled
        // drawable.
        try {
            if (myPathFull.exists()) {
                bitmapFull = FileInputStream(myPathFull).use { BitmapFactory.decodeStream(it) }
            } else {
                bitmapFull = BitmapFactory.decodeResource(resources, R.drawable.pin_full1)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // Always true, since onClickMethod stops at four digits; an entry of one to three digits
        // only fills its dot.
        if (firstPasscode.length < 5) {
            if (firstPasscode.length == 1) {
                lockScreen.findViewById<ImageView>(R.id.im_pin1).setImageBitmap(bitmapFull)
            }
            if (firstPasscode.length == 2) {
                lockScreen.findViewById<ImageView>(R.id.im_pin2).setImageBitmap(bitmapFull)
            }
            if (firstPasscode.length == 3) {
                lockScreen.findViewById<ImageView>(R.id.im_pin3).setImageBitmap(bitmapFull)
            }
            if (firstPasscode.length == 4) {
                lockScreen.findViewById<ImageView>(R.id.im_pin4).setImageBitmap(bitmapFull)
                lockScreen.findViewById<TextView>(R.id.tv_enterPasscode)
                    .setText(getString(R.string.re_enter_passcode))

                // A first entry takes noActivity from 1 to 2; a setup confirmation takes it from 2
                // to 3.
                noActivity += 1
                if (noActivity < 3) {
                    // Unlock mode compares against the stored PIN, or against "0000" if none is
                    // stored.
                    if (isFromLockscreen) {
                        val code = sharedPreferences.getString("FirstPasscode", "0000")
                        if (code != null && code == firstPasscode) {
                            playKeySound()
                            dismissLockScreen()
                        } else {
                            lockScreen.findViewById<TextView>(R.id.tv_enterPasscode)
                                .setText(getString(R.string.incorrect_try_again))
                            animatePinReset()
                            // Back to 1, so the next entry is again an unlock attempt and never
                            // reaches the setup branch.
                            noActivity -= 1
                        }
                    } else {
                        // First setup entry: the dots clear, the re-enter prompt stays, and the
                        // entry is kept in secondPasscode below.
                        animatePinReset()
                    }
                } else {
                    // Reached only in setup, with the confirming entry in firstPasscode and the
                    // first entry in secondPasscode.
                    noActivity = 0
                    if (secondPasscode == firstPasscode) {
                        editor.putString("FirstPasscode", firstPasscode)
                        editor.apply()
                        val sharedPreferenceLockScreenType =
                            applicationContext.getSharedPreferences(
                                "pref_lock",
                                Context.MODE_PRIVATE
                            )
                        // Writes 2 under active_lockcreen in the same pref_lock file before the
                        // service starts.
                        sharedPreferenceLockScreenType.edit().run {
                            putInt("active_lockcreen", 2)
                            apply()
                        }
                        val intent = Intent(applicationContext, LockScreenService::class.java)
                        startService(intent)

                        Toast.makeText(
                            this@LockPinActivity,
                            getString(R.string.lockscreen_set),
                            Toast.LENGTH_SHORT
                        ).show()

                        lockScreen.findViewById<TextView>(R.id.tv_enterPasscode).setText("")
                        playKeySound()
                        dismissLockScreen()
                    } else {
                        // Mismatch: the nested call below clears the entry and sets noActivity to
                        // 1, so the next entry counts as a new first entry.
                        vibrate()
                        // The call with the four digits still held counts them as a first entry
                        // (noActivity back to 1) and sets the re-enter prompt, so it runs before
                        // the prompt to enter the PIN anew is set.
                        processPasscode()
                        lockScreen.findViewById<TextView>(R.id.tv_enterPasscode)
                            .setText(getString(R.string.enter_passcode))
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.wrong_passcode),
                            Toast.LENGTH_SHORT
                        ).show()
                        animatePinReset()
                    }
                }
                // After a mismatch, the nested call has already emptied firstPasscode, so
                // secondPasscode also ends empty and nothing of the failed pair remains.
                secondPasscode = firstPasscode
                firstPasscode = ""
            }
        }
    }

    /**
     * Empties the dot at the current length and then drops the last digit: "123" clears im_pin3
     * and becomes "12". Nothing happens on an empty entry.
     */
    private fun removeLastDigit() {
        if (firstPasscode.isNotEmpty()) {
            when (firstPasscode.length) {
                1 -> lockScreen.findViewById<ImageView>(R.id.im_pin1)
                    .setImageBitmap(bitmapEmpty)
                2 -> lockScreen.findViewById<ImageView>(R.id.im_pin2)
                    .setImageBitmap(bitmapEmpty)
                3 -> lockScreen.findViewById<ImageView>(R.id.im_pin3)
                    .setImageBitmap(bitmapEmpty)
                4 -> lockScreen.findViewById<ImageView>(R.id.im_pin4)
                    .setImageBitmap(bitmapEmpty)
                else -> {
                }
            }
            firstPasscode = firstPasscode.substring(0, firstPasscode.length - 1)
        }
    }

    /**
     * Clears the overlay's children and then detaches it. removeView throws
     * IllegalArgumentException for a view not attached through the window manager, as after the
     * addContentView fallback; the exception is caught, so finish still runs.
     */
    private fun dismissLockScreen() {
        lockScreen.removeAllViews()
        try {
            if (windowManager != null) {
                windowManager.removeView(lockScreen)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        finish()
    }

    /**
     * Formats the time as HH:mm and the date as, for example, "Mon, Jan 5" in the default locale.
     * It shows them and posts mRunnable one second later.
     */
    private fun tickClock(activity: LockPinActivity, tickHandler: Handler) {
        val date = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val dateDayOfWeek = SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date())
        val delay: Long = 1000 // 1 second.
        // The tick already runs on the main thread, so runOnUiThread runs the update at once.
        activity.runOnUiThread {
            updateTimeViews(activity, date, dateDayOfWeek)
        }
        tickHandler.postDelayed(activity.mRunnable, delay)
    }

    /**
     * The ?.let calls skip any view the layout lacks.
     */
    private fun updateTimeViews(activity: LockPinActivity, text: String, dateText: String) {
        activity.lockScreen.findViewById<TextView>(R.id.tv_time)?.let {
            it.text = text // Updating time TextView
        }
        activity.lockScreen.findViewById<TextView>(R.id.tv_date)?.let {
            it.text = dateText
        }
    }

    /**
     * soundChosen holds a raw resource id; the bundled key_alert is the default.
     */
    private fun playKeySound() {
        val sharedPreferences =
            getSharedPreferences("pref_lock", Context.MODE_PRIVATE)

        val keyAlert = sharedPreferences.getInt("soundChosen", R.raw.key_alert)

        // Each player is released once its sound has played.
        try {
            val mediaPlayer = MediaPlayer.create(applicationContext, keyAlert)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        } catch (e: Exception) {
            val mediaPlayer = MediaPlayer.create(applicationContext, R.raw.key_alert)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        }
    }

    lateinit var vibrator: Vibrator
    /**
     * Empties all four dots and starts one shared fadein animation on each. Used after a first
     * setup entry, a wrong unlock and a mismatched confirmation.
     */
    private fun animatePinReset() {
        val animationShake: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.fadein)
        lockScreen.findViewById<ImageView>(R.id.im_pin1).setImageBitmap(bitmapEmpty)
        lockScreen.findViewById<ImageView>(R.id.im_pin2).setImageBitmap(bitmapEmpty)
        lockScreen.findViewById<ImageView>(R.id.im_pin3).setImageBitmap(bitmapEmpty)
        lockScreen.findViewById<ImageView>(R.id.im_pin4).setImageBitmap(bitmapEmpty)
        lockScreen.findViewById<ImageView>(R.id.im_pin1).startAnimation(animationShake)
        lockScreen.findViewById<ImageView>(R.id.im_pin2).startAnimation(animationShake)
        lockScreen.findViewById<ImageView>(R.id.im_pin3).startAnimation(animationShake)
        lockScreen.findViewById<ImageView>(R.id.im_pin4).startAnimation(animationShake)
    }

    private fun vibrate() {
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Vibrate for 200 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(
                VibrationEffect.createOneShot(
                    200,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(200)
        }
    }

    /**
     * Stops the clock first, so no queued tick touches views after destruction.
     */
    override fun onDestroy() {
        m_Handler?.removeCallbacks(mRunnable)
        m_Handler = null
        // An overlay still up (back pressed during setup, or the activity recreated) goes with the
        // activity; after the addContentView fallback its parent is a view and it goes with the window.
        if (lockScreen.parent != null && lockScreen.parent !is View) windowManager.removeViewImmediate(lockScreen)
        System.gc()
        super.onDestroy()
    }

    /**
     * Always consumes the event. Down shows the pressed-key image; up performs the key's click and
     * restores the key image. Other actions change nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (v is ImageView) {
                    v.setImageBitmap(bitmapSelect)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (v is ImageView) {
                    v.performClick()
                    v.setImageBitmap(bitmapPin)
                }
                return true
            }
        }
        return true
    }
}
