package com.vallero.tiancheng_utils.utils

/**
 * Log levels, most severe first: log() writes a message whose level is at or before sdkLogLevel.
 */
enum class LogLevel {
    Error, Warning, Info, Debug, Verbose, None
}
