/*
 * Holds a list of Adf entries, plus companion integers that Java code reaches as static members
 * through JvmStatic and JvmField.
 */
package app.keystore

import com.assaabloy.seos.access.domain.Adf

class SecureElementInfo(val adfs: List<Adf>) {
  companion object {
    @JvmStatic
    fun getFourthValue(): Int {
      return 82
    }

    @JvmStatic
    val fifthValue: Int
      get() = 0

    @JvmField
    var firstValue: Int = 1
    @JvmField
    var secondValue: Int = 69
    @JvmField
    var thirdValue: Int = 2
  }
}
