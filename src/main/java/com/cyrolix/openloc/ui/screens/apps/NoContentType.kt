/*
 * A content type function that gives every item the same null type.
 */
package com.cyrolix.openloc.ui.screens.apps

internal val NoContentType: (Any?) -> Any? = { null }
