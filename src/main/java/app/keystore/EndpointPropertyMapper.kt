package app.keystore

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.EndpointInfo
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty

/**
 * The properties the enrolment server keeps for the endpoint, from the application's ones; an
 * empty value clears the stored one.
 */
object EndpointPropertyMapper {
    @JvmStatic
    fun mapProperties(
        endpointInfo: EndpointInfo?,
        storage: EndpointStore,
        appInfo: ApiConfiguration?,
        properties: Array<out ApplicationProperty>
    ): Map<EndpointApiProperty, String> {
        val map = LinkedHashMap<EndpointApiProperty, String>()
        for (property in properties) {
            map[property.property()] = property.value() ?: ""
        }
        return map
    }
}
