package com.talsato.getinsfollow.hashtag.presenter

import com.syretor.android.framework.uix.activity.SyretorActivityBasePresenter

/**
 * Adds nothing to the base presenter; its view type is Any.
 */
class HashtagDetailedActivityPresenter : SyretorActivityBasePresenter<Any>()
