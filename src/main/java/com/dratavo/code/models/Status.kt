package com.dratavo.code.models

/**
 * Three states an operation can report: succeeded, failed, or still loading.
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
