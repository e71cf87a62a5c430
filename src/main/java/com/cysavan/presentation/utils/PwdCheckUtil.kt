/*
 * Checks that every character of a password is an ASCII letter, digit, '@', '_' or '='; an empty
 * string passes.
 */
package com.cysavan.presentation.utils

object PwdCheckUtil {

  val MIN_PASSWORD_LENGTH = 6
  val MAX_PASSWORD_LENGTH = 18

  fun isInValidChar(c: Char): Boolean {
    return !((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || (c == '@') || (c == '_') || (c == '='))
  }

  fun isPwdValid(s: String): Boolean {
    val stringArray = s.toCharArray()
    for (char in stringArray) {
      if (isInValidChar(char)) {
        return false
      }
    }
    return true
  }
}
