/*
 * Empty marker type for presenters; Nil extends it.
 */
package com.vallero.tiancheng_utils

interface BasePresenter
