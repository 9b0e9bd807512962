/*
 * Declares the log tag for the study lab view model.
 */
package com.example.presentation.lab

private const val TAG = "StudyLabViewModel"
