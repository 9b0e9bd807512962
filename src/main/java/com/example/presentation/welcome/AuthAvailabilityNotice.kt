package com.example.presentation.welcome

/** Which auth dialog the welcome screen shows: none, email sign-in, or the Google notice. */
enum class AuthAvailabilityNotice {
    None,
    Email,
    Google
}
