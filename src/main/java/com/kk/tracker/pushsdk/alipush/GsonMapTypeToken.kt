/*
 * Captures Map<String, String> so Gson keeps the generic type when parsing.
 */
package com.kk.tracker.pushsdk.alipush

import com.google.gson.reflect.TypeToken

class GsonMapTypeToken : TypeToken<Map<String, String>>()
