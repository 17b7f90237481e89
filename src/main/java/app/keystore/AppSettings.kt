package app.keystore

/** The application's settings that the readback is scheduled with; no caller reads a member. */
class AppSettings
