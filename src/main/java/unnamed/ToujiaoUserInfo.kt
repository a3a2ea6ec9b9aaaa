/*
 * Mutable data holder; the generated equals and copy use userType and time.
 */
package unnamed

/**
 * 自动代号:  ToujiaoUserInfo
 */
data class ToujiaoUserInfo(var userType: String?, var time: Long) {
   @Suppress("LightClassBuildingException")
   companion object
}
