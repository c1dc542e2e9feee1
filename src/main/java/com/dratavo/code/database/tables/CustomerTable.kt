package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import java.util.Calendar
import timber.log.Timber

// Customer information table
@Entity(tableName = "customer")
data class CustomerTable(
    // Customer identifier
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    // Customer's first name
    var firstName: String = "",
    // Customer's last name
    var lastName: String = "",
    // The customer's telephone number
    var telephone: String = "",
    // The customer's mobile number
    var mobile: String = "",
    // Customer's email address
    var email: String = "",
    // The customer's gender id
    var gender: Int = 0,
    // Customer's date of birth, as "year-month-day"
    var birthDate: String = "",
    // The customer's ethnicity id
    var ethnicity: Int = 0,
    // The customer's skin color id
    var skinColor: Int = 0,
    // The city in which the customer resides
    var city: String = "",
    // Customer's country of residence
    var country: String = "",
    // The post code area in which the customer resides
    var zipCode: String = "",
    // The customer's address
    var address: String = "",
    // The age in years of the customer
    var age: Int = 0,
    // The customer's registration date
    var regDate: Long = 0,
    // Notes about the customer
    var notes: String = "",
    // Cloud id of the customer
    var cloudId: Int = 1,
    // Auth token of the customer
    var token: String = "",
    // CRM id of the customer
    var crmId: Int = 1,
    // Only enabled customers are listed and found
    var enabled: Boolean = true,
    // CRM id of the counselor the customer belongs to
    var counselorId: Int = 0
) {
    // Full name, kept in the "name" column that the customer searches match
    var name: String = ""
        get() = fullName

    /**
     * The age is recomputed at construction, so a parsable birthDate overrides any age passed to
     * the constructor. If birthDate is empty or fails to parse, the passed age is kept.
     */
    init {
        setAge()
    }

    /**
     * Checks if the customer's [firstName] is set and not a placeholder.
     *
     * @return `true` unless the name is blank, "XX" or
     * "FirstName".
     */
    fun isFirstNameSet(): Boolean = !listOf("", "XX", "FirstName").contains(firstName)

    /**
     * Checks if the customer's [lastName] is set and not a placeholder.
     *
     * @return `true` unless the name is blank, "XX" or
     * "LastName".
     */
    fun isLastNameSet(): Boolean =
        !listOf("", "XX", "LastName").contains(lastName)

    /**
     * Checks if the customer's [birthDate] is set.
     *
     * @return `true` if the [birthDate] isn't blank or "XX".
     */
    fun isBirthDateSet(): Boolean = !listOf("", "XX").contains(birthDate)

    /**
     * String combining first and last name
     */
    val fullName get() = (firstName + " " + lastName)

   /**
     * Converter function from [gender] to the related enum
     * value.
     *
     * @return The gender type as defined by [GenderType.fromId]
     */
    val genderType: GenderType get() = GenderType.fromId(this.gender)

    /**
     * Converter function from [ethnicity] to the related enum
     * value.
     *
     * @return the ethnicity set by the user wrapped in the given enum type.
     */
    val ethnicityType: EthnicityType get() = EthnicityType.fromId(this.ethnicity)

    /**
     * Converter function from [skinColor] to the related enum
     * value.
     *
     * @return the skincolor set by the user wrapped in the given enum type.
     */
    val skinColorType: SkinColorType get() = SkinColorType.fromId(this.skinColor)

    /**
     * Provides the customer's email address string or "XX" if unavailable.
     *
     * @return String holding the email address or "XX"
     */
    val emailAddress: String get() = if (email.isNotEmpty()) email else "XX"

    /**
     * Give the customer's country string or "XX" if unavailable.
     *
     * @return String holding the country value or "XX"
     */
    fun getCountryCode(): String = if (country.isNotEmpty()) country
    else "XX"

    /**
     * Returns the customer's [token].
     */
    fun getUserToken() = token

    /**
     * Gives the customer's [age] as text, or "XX" if it isn't set.
     *
     * @return The age as a string or "XX"
     */
    fun getAgeString(): String =
        if (age > 0) age.toString()
        else "XX"

    /**
     * Determine age to be used in a given calculation. If age was not set,
     * 30 is used.
     *
     * @return The customer's age or 30.
     */
    fun getAge30IfUnset(): Int = if (age == 0) 30 else age

    /**
     * Set up the user's [age] in years from the [birthDate]
     */
    fun setAge() {
        Timber.d("birthDate=$birthDate")
        // An empty birthDate skips the calculation entirely, leaving age as given (default 0).
        if (birthDate.isNotEmpty()) {
            try {
                // The destructuring needs at least three parts. Fewer parts throw an index error,
                // which the catch below handles, and any parts after the third are ignored.
                val (yearStr, monthStr, dayStr) = birthDate.split("-").toTypedArray()
                // A non-numeric part throws NumberFormatException before age is assigned, so age
                // keeps its earlier value.
                var year = yearStr.toInt()
                var month = monthStr.toInt()
                var day = dayStr.toInt()
                Timber.d("year:%s", year)
                Timber.d("month:%s", month)
                Timber.d("day:%s", day)
                age = (calculateAge(year, month, day))
            } catch (e: Exception) {
                // A parse failure is only logged. The object stays usable, and getAgeString and
                // getAge30IfUnset then fall back to the previous age.
                Timber.e(e)
            }
        }
    }

    /**
     * Figure out how many years it has been since a provided birthday date to today's date.
     *
     * @param bYr The year of birth
     * @param bMth The month of birth
     * @param bDay The day of birth
     * @return The current age in years at the date on the systems clock.
     */
    private fun calculateAge(bYr: Int, bMth: Int, bDay: Int): Int {
        // Both calendars start at the current instant, so birthDate keeps today's time-of-day
        // fields and only its year, month and day are replaced.
        val birthDate = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        var age: Int
        // This indexed assignment calls Calendar.set(year, month, date); Calendar months are
        // 0-based while the text's are 1-based.
        birthDate[bYr, bMth - 1] = bDay
        // For example, a birth year of 2000 and a current year of 2024 give 24 here. The check
        // below then lowers it to 23 if the birthday is still ahead this year.
        age = currentDate[Calendar.YEAR] - birthDate[Calendar.YEAR]
        birthDate[Calendar.YEAR] = currentDate[Calendar.YEAR]
        // Birthday day of year not happened yet, subtract one from age
        if (currentDate[Calendar.DAY_OF_YEAR] < birthDate[Calendar.DAY_OF_YEAR]) {
            // The comparison uses the birthday's day of this year, so a leap year between the
            // two dates shifts neither. A birthday later than today therefore counts as not yet
            // reached.
            age -= 1
        }
        return age
    }
}
