/*
 * Severity stored on each entry; debug and info both map to LOG.
 */
package com.bradavel.app.ui.debug

enum class AppLogLevel { LOG, WARNING, ERROR }
