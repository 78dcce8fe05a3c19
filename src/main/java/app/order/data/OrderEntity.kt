package app.order.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * Queries must use the column names tindex, tc and ttd, not the field names tf, tt and trt.
 * customFields goes through JsonMapConverter. flag and status_flag are var so they can be changed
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
        var status_flag: Long,
        val status_time: Long,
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
        val p_e: String,
        val p_t: String,
        val r_id: Long?,
        val r_index: Long?,
        val r_mileage: Double?,
        val r_time: Long?,
        val r_visit_time: Long?,
        val r_name: String?,
        val r_time_to_notify: Long?,
        val r_r: String?,
        val customFields: LinkedHashMap<String, String>?
)
