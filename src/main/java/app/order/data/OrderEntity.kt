package app.order.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * Queries must use the column names tindex, tc and ttd, not the field names tf, tt and trt.
 * customFields goes through JsonMapConverter. flag and statusFlag are var so they can be changed
 * before update.
 */
@Entity(tableName = "orders")
@TypeConverters(JsonMapConverter::class)
data class OrderEntity(
        @PrimaryKey
        var id: Long,
        val name: String?,
        val encodedPath: String?,
        var flag: Long,
        val x: Float,
        val y: Float,
        val status: Int,
        var statusFlag: Long,
        val statusTime: Long,
        val filesCount: Int,
        @ColumnInfo(name = "tindex") val tf: String,
        @ColumnInfo(name = "tc") val tt: String,
        @ColumnInfo(name = "ttd") val trt: String,
        val r: String,
        val u: String,
        val pw: String,
        val pz: String,
        val paff: String,
        val pcid: String,
        val puic: String,
        val pntf: Long?,
        val ptags: String,
        val pname: String?,
        val pphone: String?,
        val pphone2: String?,
        val paddress: String?,
        val pvolume: String?,
        val pcost: String?,
        val pUnloadingTime: Long,
        val pDescription: String?,
        val pExtraOne: String,
        val pExtraTwo: String,
        val rId: Long?,
        val rIndex: Long?,
        val rMileage: Double?,
        val rTime: Long?,
        val rVisitTime: Long?,
        val rName: String?,
        val rTimeToNotify: Long?,
        val rR: String?,
        val customFields: LinkedHashMap<String, String>?
)
