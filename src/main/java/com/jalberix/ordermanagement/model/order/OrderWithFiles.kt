/*
 * Gson model where "data" holds the order and "files" holds a string-to-string map.
 */
package com.jalberix.ordermanagement.model.order

import com.google.gson.annotations.SerializedName

class OrderWithFiles(
    @SerializedName("data")
    var order: Order? = null,
    @SerializedName(value = "files")
    var files: Map<String, String>? = null
)
