/*
 * Resolves a path expression against a JSONObject to a string, or keeps the source as a literal
 * when it has no ':'. evaluate reads the source once and builds a key path in a StackFrame. The
 * text before ':' is the first key, and '.' separates keys. Each '[...]' pushes the current frame
 * on a stack and opens a new one, whose selector (field=value, a bare index, or a '$' path read
 * from the root) resolveIndex turns into an array index on the enclosing frame. resolveValue then
 * walks the top frame's path, and its string is read back through getResult; collectKeys
 * separately records the first key after each ':' for hasKey.
 */
package com.bralefen.proom

import android.util.Log
import com.bralefen.utils.StringUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Stack

class ProomExpression(
    val propName: String, private val source: String
) {
    /**
     * Set only by evaluate; a null json or a failed '$' selector leaves the earlier value in
     * place.
     */
    private var result: String? = null

    /**
     * Filled only by collectKeys, so hasKey returns false for every key until that has run.
     */
    val keys = HashSet<String>()
    fun hasKey(key: String): Boolean {
        return keys.contains(key)
    }

    // 收集紧跟在 ':' 后面的key
    fun collectKeys(): ProomExpression {
        // A literal source has no path keys.
        if (!source.contains(":")) {
            return this
        }
        var sb = StringBuilder()
        // True while sb holds the segment that directly follows a ':'; text before a ':' is thrown
        // away at the reset.
        var isOnePart = false
        for (ch in source.toCharArray()) {
            // 遇到连续字符分隔符，则重置，说明已经是后面的字符了
            if (':' == ch) {
                sb = StringBuilder()
                isOnePart = true
                continue
            }
            // '.' and '[' end a segment, which counts as a key only if it came straight after ':'.
            if ('.' == ch) {
                if (sb.length > 0) {
                    if (isOnePart) {
                        keys.add(sb.toString())
                    }
                    sb = StringBuilder()
                }
            } else if ('[' == ch) {
                if (sb.length > 0) {
                    if (isOnePart) {
                        keys.add(sb.toString())
                    }
                    sb = StringBuilder()
                }
            } else {
                // ']' and '$' are dropped, so "a:$b" yields the key "b".
                if (']' != ch && '$' != ch) {
                    sb.append(ch)
                }
                continue
            }
            // Cleared after any '.' or '[', so only the first segment after each ':' counts:
            // "a:user.info[id=1]" collects just "user".
            isOnePart = false
        }
        // Catches a source that ends in that first segment, e.g. "a:b" collects "b".
        if (sb.length > 0 && isOnePart) {
            keys.add(sb.toString())
        }
        return this
    }

    // 按表达式路径从json中取值，不含 ':' 时直接使用原始字符串
    fun evaluate(json: JSONObject?) {
        if (!source.contains(":")) {
            result = source
            return
        }
        // The result keeps whatever it held before.
        if (json == null) {
            return
        }
        // Cleared only when a '$' selector meets a frame already marked invalid; the result is
        // then not written.
        var finished = true
        var stackFrame = StackFrame()
        var sb = StringBuilder()
        var stackFrames = Stack<StackFrame>()
        for (ch in source.toCharArray()) {
            if (':' == ch) {
                // The text before ':' becomes the first key: "p:user.name" walks json.p.user.name.
                stackFrame.appendKey(sb.toString())
                sb = StringBuilder()
            } else if ('.' == ch) {
                if (sb.length > 0) {
                    stackFrame.appendKey(sb.toString())
                    sb = StringBuilder()
                }
            } else if ('[' == ch) {
                // The text before '[' names the array in the outer frame; the selector is parsed
                // in a fresh inner frame.
                stackFrame.appendKey(sb.toString())
                stackFrames.push(stackFrame)
                stackFrame = StackFrame()
                sb = StringBuilder()
            } else if ('=' == ch) {
                // Text before '=' is the item field to match, and the text after it is the value.
                stackFrame.arrayKey = sb.toString()
                sb = StringBuilder()
            } else if ('$' == ch) {
                stackFrame.wildcard = true
            } else if (']' == ch) {
                val key = sb.toString()
                // Literal selector: for "p:list[id=7]" the outer path is [p, list], and
                // resolveIndex appends the index of the first item whose id is "7". In "[2]" there
                // is no field, so "2" is used directly as the index.
                if (!stackFrame.wildcard) {
                    stackFrame.arrayValue = key
                    val lastFrame = stackFrames.pop()
                    lastFrame.resolveIndex(json, stackFrame)
                    stackFrame = lastFrame
                } else {
                    // With '$', the bracket text finishes an absolute path; resolveValue stores
                    // its value in arrayValue, which is then matched like a literal.
                    stackFrame.appendKey(key)
                    if (!stackFrame.valid) {
                        finished = false
                        break
                    }
                    stackFrame.resolveValue(json)
                    if (!stackFrames.isEmpty()) {
                        val lastFrame = stackFrames.pop()
                        lastFrame.resolveIndex(json, stackFrame)
                        stackFrame = lastFrame
                    }
                }
                sb = StringBuilder()
            } else {
                sb.append(ch)
            }
        }
        if (sb.length > 0) {
            stackFrame.appendKey(sb.toString())
        }
        if (finished) {
            // Null when a key is missing, a frame is invalid or the path ends on a null value.
            result = stackFrame.resolveValue(json)
        }
    }

    /**
     * One bracket level: a key path from the root json plus the selector data (arrayKey,
     * arrayValue, wildcard) that the enclosing frame uses to choose an array item.
     */
    class StackFrame {
        // 是否是通配符模式
        var wildcard = false

        // 对应array的字段key
        var arrayKey: String? = null

        // [] 中的值
        var arrayValue: String? = null
        /**
         * Cleared by resolveIndex when the path cannot be followed or no item matches;
         * resolveValue then skips the lookup.
         */
        var valid = true
        var path: MutableList<String>
        fun appendKey(key: String) {
            path.add(key)
        }

        /**
         * Walks path from the root until a JSONArray is reached. With no arrayKey, arrayValue is
         * the index; otherwise the first item whose optString(arrayKey) equals arrayValue wins.
         * For [{id:"a"},{id:"b"}] and id=b, the path gains "1".
         */
        fun resolveIndex(json: JSONObject?, frame: StackFrame?) {
            if (json == null) {
                valid = false
                return
            }
            valid = true
            var result: String = ""
            var obj: Any = json
            for (key in path) {
                val value = (obj as JSONObject).opt(key)
                if (value == null) {
                    valid = false
                    break
                }
                if (value is JSONObject) {
                    obj = value
                } else if (value is JSONArray) {
                    if (frame == null) {
                        valid = false
                        break
                    }
                    val arrayKey = frame.arrayKey
                    val arrayValue = frame.arrayValue
                    if (arrayValue == null) {
                        valid = false
                        break
                    }
                    if (arrayKey == null) {
                        result = arrayValue
                        break
                    }
                    val arr = value
                    val count = arr.length()
                    // An empty array cannot match.
                    if (count <= 0) {
                        valid = false
                        break
                    }
                    for (i in 0..<count) {
                        val item = arr.optJSONObject(i)
                        if (item != null && item.has(arrayKey)
                            && arrayValue == item.optString(arrayKey)
                        ) {
                            result = "" + i
                            break
                        }
                    }
                    // No matching item leaves the frame invalid and its path unchanged.
                    valid = "" != result
                    if (!valid) {
                        break
                    }
                }
            }
            if ("" != result && valid) {
                path.add(result)
            }
        }

        /**
         * JSONArray steps convert the key with toInt; a non-numeric key throws and is caught and
         * logged. Because arrayValue is filled only while null, a second call returns the first
         * value found.
         */
        fun resolveValue(dataObject: JSONObject): String? {
            var result: Any? = dataObject
            if (valid) {
                val pathCount = path.size
                try {
                    for (i in 0..<pathCount) {
                        val key = path[i]
                        if (result is JSONObject) {
                            result = result.opt(key)
                        } else if (result is JSONArray) {
                            val arrayIndex = key.toInt()
                            result = result.opt(arrayIndex)
                        } else {
                            // A primitive reached before the path ends yields null.
                            result = null
                            break
                        }
                    }
                    if ((arrayValue == null) && (result != null)) {
                        arrayValue = result.toString()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "error", e)
                }
            }
            return arrayValue
        }

        fun getPathSize(): Int {
            return path.size
        }

        fun joinPath(): String? {
            return StringUtils.join(path, ".")
        }

        init {
            this.path = ArrayList<String>()
        }
    }

    fun getResult(): String? {
        return result
    }

    companion object {
        private const val TAG = "wzt-expression"
    }
}
