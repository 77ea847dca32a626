// Stand-in for an outside class in a hidden package: the converter factory that
// MSBaseRetrofitClient.getService gives to Retrofit.Builder.addConverterFactory. It hands the JSON
// work (response bodies to MSApiResult and beans, @Body beans to JSON) on to Gson's converter.
package u8c9cu8c9cu7cf4u8836u9f15u8836u7cf4.u7cf4u9f15u8c9cu77e1u7c3e.u8836u9c45u9f15

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

object u8836u9c45u9f15 {
    private val gson = Gson()

    fun 竈爩(): Converter.Factory = GsonConverterFactory.create(gson)
}
