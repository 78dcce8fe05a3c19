/*
 * Converts between the Order model and the Room OrderEntity in both directions, for single objects
 * or whole collections. toEntity flattens the order and its nested params and route into columns,
 * replacing most missing strings with empty ones. toOrder rebuilds the three objects and links
 * them back together. The round trip is not exact: for example, an Order with tf null comes back
 * with tf "".
 */
@file:JvmName("OrderKt")

package com.jalberix.ordermanagement.model.order

import app.order.data.OrderEntity

fun Collection<Order>.toEntity() = map { it.toEntity() }

fun Collection<OrderEntity>.toOrder() = map { it.toOrder() }

fun Order.toEntity(): OrderEntity {
    // encodedPath is read through the rp getter, so an empty rp stores the route's r instead.
    return OrderEntity(
        id = id,
        name = n,
        encodedPath = rp,
        flag = f,
        x = x,
        y = y,
        status = s,
        statusFlag = sf,
        statusTime = st,
        filesCount = fileCount ?: 0,
        tf = tf ?: "",
        tt = tt ?: "",
        trt = trt ?: "",
        r = r ?: "",
        u = u ?: "",
        pw = p?.w ?: "",
        pz = p?.z ?: "",
        paff = p?.aff ?: "",
        pcid = p?.cid ?: "",
        puic = p?.uic ?: "",
        pntf = p?.ntf,
        ptags = p?.tags ?: "",
        pname = p?.n ?: "",
        pphone = p?.p ?: "",
        pphone2 = p?.p2 ?: "",
        paddress = p?.a ?: "",
        pvolume = p?.v ?: "",
        pUnloadingTime = p?.ut ?: 0L,
        pcost = p?.c ?: "",
        pDescription = p?.d ?: "",
        pExtraOne = p?.e ?: "",
        pExtraTwo = p?.t ?: "",
        rId = p?.r?.id,
        rIndex = p?.r?.i,
        rMileage = p?.r?.m,
        rTime = p?.r?.t,
        rVisitTime = p?.r?.vt,
        rName = p?.r?.n,
        rTimeToNotify = p?.r?.ndt,
        rR = p?.r?.r ?: "",
        customFields = cf
    )
}

fun OrderEntity.toOrder(): Order {
    val order = Order().apply {
        id = this@toOrder.id
        n = this@toOrder.name
        rp = this@toOrder.encodedPath
        f = this@toOrder.flag
        x = this@toOrder.x
        y = this@toOrder.y
        s = this@toOrder.status
        sf = this@toOrder.statusFlag
        st = this@toOrder.statusTime
        tf = this@toOrder.tf
        tt = this@toOrder.tt
        trt = this@toOrder.trt
        r = this@toOrder.r
        u = this@toOrder.u
        fileCount = this@toOrder.filesCount
        cf = this@toOrder.customFields
    }
    val params = Params().apply {
        n = this@toOrder.pname
        p = this@toOrder.pphone
        p2 =this@toOrder.pphone2
        a = this@toOrder.paddress
        v = this@toOrder.pvolume
        c = this@toOrder.pcost
        ut = this@toOrder.pUnloadingTime
        d = this@toOrder.pDescription
        e = this@toOrder.pExtraOne
        t = this@toOrder.pExtraTwo
        w = this@toOrder.pw
        z = this@toOrder.pz
        aff = this@toOrder.paff
        cid = this@toOrder.pcid
        uic = this@toOrder.puic
        // Requires a non-null pntf; the !! throws NullPointerException otherwise, as it does for
        // an entity built from an Order whose p was null.
        ntf = this@toOrder.pntf!!
        tags = this@toOrder.ptags
    }
    // Missing route columns default to zero, and the name falls back to the route id. So rId 42
    // with no rName gives n "42", and with neither set, n is "0".
    val route = Route().apply {
        id = rId ?: 0
        i = rIndex ?: 0
        m = rMileage ?: 0.0
        t = rTime ?: 0
        vt = rVisitTime ?: 0
        n = rName ?: id.toString()
        r = rR
    }
    order.p = params
    // p was assigned on the line above, so this !! cannot fail.
    order.p!!.r = route
    return order
}
