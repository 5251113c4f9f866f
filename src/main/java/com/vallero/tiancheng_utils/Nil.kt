package com.vallero.tiancheng_utils

/**
 * 空的Presenter
 */

interface Nil : BasePresenter
