package com.jalberix.ordermanagement.model.order

import u5.b_2

/**
 * Both properties default to null, so a no-argument instance is possible.
 */
class OrderWithFiles(
    @b_2("data")
    var order: Order? = null,
    @b_2(value = "files")
    var files: Map<String, String>? = null
)
