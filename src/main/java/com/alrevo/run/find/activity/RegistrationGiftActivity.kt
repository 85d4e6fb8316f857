/*
 * Shows a six-card pick-a-gift screen. On first layout, copies of card 5 fly from card 5's
 * position to cards 1, 2, 3, 4 and 6 in turn, and each 200 ms step starts only when the previous
 * one ends. A tap on a card stores its slot in selectedIndex, locks all six cards and asks the
 * injected presenter for the gift with the ID extra. A successful reply arrives in showGift, which
 * builds a six-entry list with the won prize in the tapped slot, binds it to the card fronts,
 * flips the tapped card and then the other five, and posts a GotGiftEvent. The error callbacks
 * unlock the cards and clear selectedIndex so another card can be tapped.
 */
package com.alrevo.run.find.activity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.RegistrationGiftComponentImpl
import com.alrevo.run.find.activity.factory.RegistrationGiftModule
import com.alrevo.run.find.contract.RegistrationGiftContract
import com.alrevo.run.find.model.bean.GotGiftEvent
import com.alrevo.run.find.model.bean.RegistrationGift
import com.alrevo.run.find.presenter.RegistrationGiftPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_registration_gift.*

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the click listener for the six cards and the close button, and as the view side of the
 * contract through which the presenter reports results.
 */
class RegistrationGiftActivity : BaseActivity(), View.OnClickListener, RegistrationGiftContract.RegistrationGiftView {

    private val tag: String = "RegistrationGiftActivity"

    /**
     * Filled by the inject call in onCreate and replaceable through setPresenter; it must be set
     * before any card tap, since onClick uses it without a check and an unset lateinit throws.
     */
    @Inject
    lateinit var mPresenter: RegistrationGiftPresenter

    /**
     * Gift id from the ID intent extra; stays -1 when the extra is absent and is then sent to the
     * presenter as is.
     */
    private var giftId = -1

    /**
     * Image URL from the CARD_BACKGROUND extra, used for all six card backs and for every flying
     * copy; stays empty when the extra is absent.
     */
    private var cardBackground = ""

    // 记录用户选择的位置
    private var selectedIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_gift)
        StatusBarUtil.addStatusBarHeight(this, activity_registration_gift_container)
        StatusBarUtil.setTranslucentWithPadding(activity_registration_gift_container, this, null)

        // Injection runs before any listener is attached, so no tap can reach onClick while
        // mPresenter is unset.
        RegistrationGiftComponentImpl.builder()
                .registrationGiftModule(RegistrationGiftModule(this))
                .build().inject(this)

        if (intent.hasExtra("ID")) {
            giftId = intent.getIntExtra("ID", -1)
        }

        if (intent.hasExtra("CARD_BACKGROUND")) {
            cardBackground = intent.getStringExtra("CARD_BACKGROUND")
        }

        // Every card back gets the same picture, with the positive integral drawable shown while
        // loading and on failure.
        Glide.with(this).load(cardBackground)
                .placeholder(R.drawable.checkin_gift_integral_positive)
                .error(R.drawable.checkin_gift_integral_positive)
                .into(activity_registration_gift_back1_bg)
        Glide.with(this).load(cardBackground)
                .placeholder(R.drawable.checkin_gift_integral_positive)
                .error(R.drawable.checkin_gift_integral_positive)
                .into(activity_registration_gift_back2_bg)

        Glide.with(this).load(cardBackground)
                .placeholder(R.drawable.checkin_gift_integral_positive)
                .error(R.drawable.checkin_gift_integral_positive)
                .into(activity_registration_gift_back3_bg)

        Glide.with(this).load(cardBackground)
                .placeholder(R.drawable.checkin_gift_integral_positive)
                .error(R.drawable.checkin_gift_integral_positive)
                .into(activity_registration_gift_back4_bg)

        Glide.with(this).load(cardBackground)
                .placeholder(R.drawable.checkin_gift_integral_positive)
                .error(R.drawable.checkin_gift_integral_positive)
                .into(activity_registration_gift_back5_bg)

        Glide.with(this).load(cardBackground)
                .placeholder(R.drawable.checkin_gift_integral_positive)
                .error(R.drawable.checkin_gift_integral_positive)
                .into(activity_registration_gift_back6_bg)

        // All six cards and the close button share onClick, which tells them apart by view id.
        activity_registration_gift1.setOnClickListener(this)
        activity_registration_gift2.setOnClickListener(this)
        activity_registration_gift3.setOnClickListener(this)
        activity_registration_gift4.setOnClickListener(this)
        activity_registration_gift5.setOnClickListener(this)
        activity_registration_gift6.setOnClickListener(this)
        activity_registration_gift_close.setOnClickListener(this)


        // Screen positions are not final until layout has run, so the fly-in waits for the first
        // global layout of card 5 before measuring.
        activity_registration_gift5?.run {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, because later layouts fire this callback
                    // again and would restart the fly-in.
                    activity_registration_gift5?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val location = IntArray(2)
                    // This screen position is the start point of every step and is passed
                    // unchanged down the whole chain.
                    activity_registration_gift5.getLocationOnScreen(location)
                    val left = location[0]
                    val top = location[1]
                    runFlyInStep(1, left, top, cardBackground)
                }
            })

        }

    }

    /**
     * Runs one step of the fly-in: it places a fresh copy at (left, top), animates it to the
     * target card's screen position, and when that ends shows the target, hides the copy and calls
     * the next step. Steps 1 to 5 target cards 1, 2, 3, 4 and 6, and step 5 calls no further step.
     */
    private fun runFlyInStep(step: Int, left: Int, top: Int, url: String) {
        // The copy's image comes from the cardBackground field; url is only handed on to the next
        // step.
        var gift = addGiftCard(left, top, cardBackground)
        when (step) {
            1 -> {
                val location = IntArray(2)
                activity_registration_gift1.getLocationOnScreen(location)
                val targetLeft = location[0]
                val targetTop = location[1]
                // Translations are offsets from the copy's laid-out spot, so each is target minus
                // start; with card 5 at (540, 1200) and card 1 at (100, 400), X runs 0 to -440 and
                // Y runs 0 to -800.
                var animatorTranslationX = ObjectAnimator.ofFloat(gift, "translationX", 0f, (targetLeft - left).toFloat())
                var animatorTranslationY = ObjectAnimator.ofFloat(gift, "translationY", 0f, (targetTop - top).toFloat())
                animatorTranslationX.interpolator = AccelerateDecelerateInterpolator()
                animatorTranslationY.interpolator = AccelerateDecelerateInterpolator()

                val animatorSet = AnimatorSet()

                animatorSet.playTogether(animatorTranslationX, animatorTranslationY)
                animatorSet.duration = 200L
                animatorSet.start()
                // The listener is attached after start, which still catches the end because a 200
                // ms animation finishes on a later frame of the main thread.
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // The real card appears only when its copy arrives, and the next step
                        // starts here, so steps never overlap and the whole fly-in takes about 1
                        // s.
                        activity_registration_gift1.visibility = View.VISIBLE
                        gift.visibility = View.GONE
                        runFlyInStep(2, left, top, url)
                    }
                })
            }
            2 -> {
                val location = IntArray(2)
                activity_registration_gift2.getLocationOnScreen(location)
                val targetTop = location[1]
                // Only Y is animated, so the copy lands on card 2 only if card 2 shares card 5's
                // left edge on screen.
                var animatorTranslationX = ObjectAnimator.ofFloat(gift, "translationY", 0f, (targetTop - top).toFloat())
                animatorTranslationX.interpolator = AccelerateDecelerateInterpolator()

                animatorTranslationX.duration = 200L
                animatorTranslationX.start()
                animatorTranslationX.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        activity_registration_gift2.visibility = View.VISIBLE
                        gift.visibility = View.GONE
                        runFlyInStep(3, left, top, url)
                    }
                })
            }
            3 -> {
                val location = IntArray(2)
                activity_registration_gift3.getLocationOnScreen(location)
                val targetLeft = location[0]
                val targetTop = location[1]
                // Card 3 needs both axes, as in step 1.
                var animatorTranslationX = ObjectAnimator.ofFloat(gift, "translationX", 0f, (targetLeft - left).toFloat())
                var animatorTranslationY = ObjectAnimator.ofFloat(gift, "translationY", 0f, (targetTop - top).toFloat())
                animatorTranslationX.interpolator = AccelerateDecelerateInterpolator()
                animatorTranslationY.interpolator = AccelerateDecelerateInterpolator()

                val animatorSet = AnimatorSet()

                animatorSet.playTogether(animatorTranslationX, animatorTranslationY)
                animatorSet.duration = 200L
                animatorSet.start()
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        activity_registration_gift3.visibility = View.VISIBLE
                        gift.visibility = View.GONE
                        runFlyInStep(4, left, top, url)
                    }
                })
            }

            4 -> {
                val location = IntArray(2)
                activity_registration_gift4.getLocationOnScreen(location)
                val targetLeft = location[0]
                // Only X moves, so the copy lands on card 4 only if card 4 is on card 5's row.
                var animatorTranslationX = ObjectAnimator.ofFloat(gift, "translationX", 0f, (targetLeft - left).toFloat())
                animatorTranslationX.interpolator = AccelerateDecelerateInterpolator()

                animatorTranslationX.duration = 200L
                animatorTranslationX.start()
                animatorTranslationX.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        activity_registration_gift4.visibility = View.VISIBLE
                        gift.visibility = View.GONE
                        runFlyInStep(5, left, top, url)
                    }
                })
            }
            5 -> {
                val location = IntArray(2)
                // Step 5 targets card 6; the chain never hides or reveals card 5 itself.
                activity_registration_gift6.getLocationOnScreen(location)
                val targetLeft = location[0]
                var animatorTranslationX = ObjectAnimator.ofFloat(gift, "translationX", 0f, (targetLeft - left).toFloat())
                animatorTranslationX.interpolator = AccelerateDecelerateInterpolator()

                animatorTranslationX.duration = 200L
                animatorTranslationX.start()
                animatorTranslationX.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // No further step is called here, so the chain ends after five copies.
                        gift.visibility = View.GONE
                        activity_registration_gift6.visibility = View.VISIBLE
                    }
                })
            }
        }
    }

    /**
     * Inflates a 100 by 113 dp card, positions it with margins at the given screen point, adds it
     * to the container and returns it for the caller to animate.
     */
    private fun addGiftCard(left: Int, top: Int, url: String): View {
        val card = View.inflate(this, R.layout.activity_registration_gift_card, null)
        val cardImage = card.findViewById<ImageView>(R.id.card_bg)
        val params = RelativeLayout.LayoutParams(UiUtils.dpToPx(100f), UiUtils.dpToPx(113f))
        params.leftMargin = left
        // Screen y includes the status bar, so its height is subtracted; a top of 1200 with a 72
        // px status bar gives a top margin of 1128.
        params.topMargin = top - StatusBarUtil.getStatusBarHeight(this)
        card.layoutParams = params

        // Glide loading is skipped once the activity is finishing, but the card is still added.
        if (!this.isFinishing) {
            Glide.with(this).load(url)
                    .placeholder(R.drawable.checkin_gift_integral_positive)
                    .error(R.drawable.checkin_gift_integral_positive)
                    .into(cardImage)
        }
        // Each step adds a new copy, and earlier copies are set GONE rather than removed.
        activity_registration_gift_container.addView(card)
        return card
    }

    override fun onClick(v: View?) {
        // Cards 1 to 6 set selectedIndex to 0 to 5, which showGift later uses to place the won
        // prize and to choose the card to flip.
        when (v?.id) {
            R.id.activity_registration_gift1 -> {
                selectedIndex = 0
                mPresenter.loadRegistrationGift(giftId)

                // All cards stay locked while the request runs, so a second tap cannot send
                // another request or change selectedIndex; only the error callbacks unlock them.
                setCardsClickable(false)
            }

            R.id.activity_registration_gift2 -> {
                selectedIndex = 1
                mPresenter.loadRegistrationGift(giftId)

                setCardsClickable(false)
            }

            R.id.activity_registration_gift3 -> {
                selectedIndex = 2
                mPresenter.loadRegistrationGift(giftId)

                setCardsClickable(false)
            }

            R.id.activity_registration_gift4 -> {
                selectedIndex = 3
                mPresenter.loadRegistrationGift(giftId)

                setCardsClickable(false)
            }

            R.id.activity_registration_gift5 -> {
                selectedIndex = 4
                mPresenter.loadRegistrationGift(giftId)

                setCardsClickable(false)
            }
            R.id.activity_registration_gift6 -> {
                selectedIndex = 5
                mPresenter.loadRegistrationGift(giftId)

                setCardsClickable(false)
            }

            R.id.activity_registration_gift_close -> {
                finish()
            }
        }

    }

    // 请求成功回调
    override fun showGift(gift: RegistrationGift?) {
        // 如果Activity已经停止，直接返回
        if (this.isFinishing) return
        // The reply must hold exactly five other prizes, one for each untapped card, so the size
        // check also covers the empty case; gift!! throws if the presenter passes null.
        if (gift!!.prize_list == null || gift.prize_list.isEmpty() || gift.prize_list.size != 5) return
        if (gift.prize == null) return
        // A reply is dropped when no card is currently picked.
        if (selectedIndex == -1) return

        // Builds six entries with the prize in the tapped slot and the other five in order; for
        // selectedIndex 2 the list is p0, p1, prize, p2, p3, p4.
        val list = ArrayList<RegistrationGift.Gift>()
        for (i in 0..4) {
            if (i == selectedIndex) {
                list.add(gift.prize)
                list.add(gift.prize_list[i])
            } else {
                list.add(gift.prize_list[i])
            }
        }
        // The loop stops at index 4, so a pick of card 6 appends the prize last: p0 to p4, then
        // the prize.
        if (selectedIndex == 5) {
            list.add(gift.prize)
        }

        // Fronts are bound before the flip starts, so the prize is already in place when the
        // tapped card turns.
        showGiftList(list)


        // A prize with no positive integral hides the points text and shows its name instead;
        // otherwise the points value is shown.
        if (gift.prize.integral <= 0) {
            activity_registration_gift_tips2.visibility = View.GONE
            activity_registration_gift_tips3.text = gift.prize.name
        } else {
            activity_registration_gift_tips2.text = gift.prize.integral.toString()
        }


        // Only the tapped card flips here, with collect true; the other cards flip when this
        // flip's out animation ends.
        when (selectedIndex) {
            0 -> flipCardPair(activity_registration_gift_font1, activity_registration_gift_back1, true)
            1 -> flipCardPair(activity_registration_gift_font2, activity_registration_gift_back2, true)
            2 -> flipCardPair(activity_registration_gift_font3, activity_registration_gift_back3, true)
            3 -> flipCardPair(activity_registration_gift_font4, activity_registration_gift_back4, true)
            4 -> flipCardPair(activity_registration_gift_font5, activity_registration_gift_back5, true)
            5 -> flipCardPair(activity_registration_gift_font6, activity_registration_gift_back6, true)
        }

        // 设置拿到礼物刷新签到页面
        EventBus.getDefault().post(GotGiftEvent(true))
    }


    /**
     * Binds list entries to the six card fronts in slot order and stops at the first slot the list
     * cannot fill; showGift always passes six entries.
     */
    private fun showGiftList(list: ArrayList<RegistrationGift.Gift>) {

        for (index in 0..5) {
            when (index) {
                0 -> {
                    if (index >= list.size) return
                    bindGiftItem(selectedIndex, index, activity_registration_gift_font1_tips, activity_registration_gift_font1_bg, list[index])
                }
                1 -> {
                    if (index >= list.size) return
                    bindGiftItem(selectedIndex, index, activity_registration_gift_font2_tips, activity_registration_gift_font2_bg, list[index])
                }
                2 -> {
                    if (index >= list.size) return
                    bindGiftItem(selectedIndex, index, activity_registration_gift_font3_tips, activity_registration_gift_font3_bg, list[index])
                }
                3 -> {
                    if (index >= list.size) return
                    bindGiftItem(selectedIndex, index, activity_registration_gift_font4_tips, activity_registration_gift_font4_bg, list[index])
                }
                4 -> {
                    if (index >= list.size) return
                    bindGiftItem(selectedIndex, index, activity_registration_gift_font5_tips, activity_registration_gift_font5_bg, list[index])
                }
                5 -> {
                    if (index >= list.size) return
                    bindGiftItem(selectedIndex, index, activity_registration_gift_font6_tips, activity_registration_gift_font6_bg, list[index])
                }
            }
        }
    }

    /**
     * Shows the name with a leading plus sign, plus the image. The chosen slot gets the receive
     * placeholder and the FF6300 text color; every other slot gets the not-obtained placeholder
     * and keeps its text color.
     */
    private fun bindGiftItem(selectedIndex: Int, index: Int, giftName: TextView?, giftIcon: ImageView?, gift: RegistrationGift.Gift) {
        giftName?.text = "+${gift.name}"

        if (selectedIndex == index) {
            Glide.with(this).load(gift.img)
                    .placeholder(R.drawable.checkin_gift_integral_receive)
                    .error(R.drawable.checkin_gift_integral_receive)
                    .into(giftIcon)
            giftName?.setTextColor(resources.getColor(R.color.color_FF6300))
        } else {
            Glide.with(this).load(gift.img)
                    .placeholder(R.drawable.checkin_gift_integral_notobtained)
                    .error(R.drawable.checkin_gift_integral_notobtained)
                    .into(giftIcon)
        }

    }

    override fun setPresenter(presenter: RegistrationGiftContract.RegistrationGiftPresenter) {
        // The cast throws ClassCastException for any other implementation of the presenter
        // contract.
        this.mPresenter = presenter as RegistrationGiftPresenter
    }

    override fun showApiError() {
        // 如果Activity已经停止，直接返回
        if (this.isFinishing) return
        // Unlocks the cards and clears the pick so the user can tap another card after a failed
        // request.
        setCardsClickable(true)
        selectedIndex = -1

        showMessageToast(getString(R.string.txt_api_error))
    }

    // 请求失败回调
    override fun showErrorDialog(resp: Resp<*>?) {
        // 如果Activity已经停止，直接返回
        if (this.isFinishing) return
        // Same reset as showApiError, before the base activity handles the response.
        setCardsClickable(true)
        selectedIndex = -1
        handleApiError(resp)
    }

    private fun setCardsClickable(clickable: Boolean) {
        // Only clickability changes; the cards stay visible, and their shared listener stays
        // attached for when they are unlocked.
        activity_registration_gift1.isClickable = clickable
        activity_registration_gift2.isClickable = clickable
        activity_registration_gift3.isClickable = clickable
        activity_registration_gift4.isClickable = clickable
        activity_registration_gift5.isClickable = clickable
        activity_registration_gift6.isClickable = clickable
    }


    /**
     * Starts two inflated animators at once: anim_right_out on flip and anim_left_in on back.
     * flipCardPair passes front as back and back as flip, so the back view plays the out animation
     * and the front view plays the in animation. With openToast set, the end of the out animation
     * flips every card except selectedIndex with openToast false, which stops the cascade, then
     * shows the tips container and makes activity_registration_gift_tips invisible.
     */
    private fun animateFlip(back: View, flip: View, openToast: Boolean) {

        // Fresh animators are loaded on each call, so one card's flip shares no animator state
        // with another's.
        val outAni = AnimatorInflater.loadAnimator(this, R.anim.anim_right_out) as AnimatorSet
        val inAni = AnimatorInflater.loadAnimator(this, R.anim.anim_left_in) as AnimatorSet

        outAni.setTarget(flip)
        inAni.setTarget(back)

        outAni.start()
        inAni.start()

        // Only the tapped card's flip passes true, so the cascade to the other cards runs once.
        if (openToast) {
            outAni.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)

                    for (index in 0..5) {
                        if (index == selectedIndex) continue
                        when (index) {
                            0 -> flipCardPair(activity_registration_gift_font1, activity_registration_gift_back1, false)
                            1 -> flipCardPair(activity_registration_gift_font2, activity_registration_gift_back2, false)
                            2 -> flipCardPair(activity_registration_gift_font3, activity_registration_gift_back3, false)
                            3 -> flipCardPair(activity_registration_gift_font4, activity_registration_gift_back4, false)
                            4 -> flipCardPair(activity_registration_gift_font5, activity_registration_gift_back5, false)
                            5 -> flipCardPair(activity_registration_gift_font6, activity_registration_gift_back6, false)
                        }
                    }
                    activity_registration_gift_tips_container.visibility = View.VISIBLE
                    activity_registration_gift_tips.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                }
            })
        }
    }

    /**
     * Camera distance is set on both views before the animators start, so the whole flip runs with
     * the same perspective.
     */
    private fun flipCardPair(front: View, back: View, collect: Boolean) {
        setCardsCameraDistance(front, back)
        animateFlip(front, back, collect)
    }


    /**
     * 设置翻转视角
     *
     * @param front 正面卡片
     * @param back  背面卡片
     */
    private fun setCardsCameraDistance(front: View, back: View) {
        // Camera distance is scaled by screen density so the perspective looks alike across
        // screens; at density 3.0 it is 48000.
        val distance = 16000.toFloat()
        val scale = resources.displayMetrics.density * distance

        front.cameraDistance = scale
        back.cameraDistance = scale
    }

}
