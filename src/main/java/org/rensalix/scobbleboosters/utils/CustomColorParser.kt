/*
 * Turns marked-up text into a styled component. A recursive scanner reads tags such as <b>,
 * <#RRGGBB>, <gradient:...>, <click:...>, <hover:show_text:...> and <link:...>, plus two-character
 * &-codes, and builds a child component for each opening tag until its matching closing tag.
 * Styles pass down by value: each nested call starts from the style in force at its tag, so the
 * outer style is back in force after the closing tag. Gradient segments are flattened to plain
 * text and coloured per character by linear interpolation between the listed colours. A separate
 * helper strips the same markup to plain text.
 */
package org.rensalix.scobbleboosters.utils

import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583
import net.minecraft.class_5250
import net.minecraft.class_5251

object CustomColorParser {

    /**
     * Parses with no enclosing tag, so only the end of the text stops the scan; a stray closing
     * tag such as </b> is treated as an unknown tag and dropped.
     */
    fun processAllFormats(input: String, baseStyle: class_2583 = class_2583.field_24360): class_5250 {
        return parseSegment(input, 0, baseStyle, null).first
    }

    // Returns the parsed component and the index just past the closing tag of parentTag (or the end of text).
    private fun parseSegment(
        text: String,
        start: Int,
        incomingStyle: class_2583,
        parentTag: String?
    ): Pair<class_5250, Int> {

        // Empty container; every literal run and every nested segment is appended to it in source
        // order.
        val result = class_2561.method_43470("")
        var i = start
        var currentStyle = incomingStyle
        // Start of plain text not yet emitted; each branch that consumes markup moves it past that
        // markup so tags never leak into the output.
        var literalStart = start

        // Emits pending text with the style in force now, which is why it runs before any style
        // change takes effect.
        fun flushLiteral(to: Int) {
            if (to > literalStart) {
                val s = text.substring(literalStart, to)
                if (s.isNotEmpty()) {
                    result.method_10852(class_2561.method_43470(s).method_10862(currentStyle))
                }
            }
            literalStart = to
        }

        while (i < text.length) {

            // Checked before the generic '<' branch so the matching closing tag ends this segment.
            // For "<b>hi</b>!", the inner call starts at 3, meets "</b>" at 5 and returns 9, so
            // the caller resumes at "!".
            if (text.startsWith("</", i)) {
                val endPos = text.indexOf('>', i + 2)
                if (endPos != -1) {
                    val tagName = text.substring(i + 2, endPos)
                    if (tagName == parentTag) {
                        flushLiteral(i)
                        return Pair(result, endPos + 1)
                    }
                }
            }

            if (text[i] == '<') {
                flushLiteral(i)

                val endPos = text.indexOf('>', i + 1)
                // A '<' with no later '>' is kept as text: literalStart already points at it, and
                // the scan moves on one character.
                if (endPos == -1) {
                    i++
                    continue
                }

                // Trimmed, so "< b >" is read as "b".
                val rawTag = text.substring(i + 1, endPos).trim()
                i = endPos + 1
                literalStart = i

                when {
                    rawTag == "reset" || rawTag == "r" -> {
                        currentStyle = class_2583.field_24360
                        literalStart = i
                        continue
                    }

                    // Each formatting tag recurses with its own name as parentTag, so it must
                    // close with the same name, e.g. </strike>.
                    rawTag in setOf("b", "i", "u", "strike", "obf") -> {
                        val style = when (rawTag) {
                            "b" -> currentStyle.method_10982(true)
                            "i" -> currentStyle.method_10978(true)
                            "u" -> currentStyle.method_30938(true)
                            "strike" -> currentStyle.method_36140(true)
                            "obf" -> currentStyle.method_36141(true)
                            else -> currentStyle
                        }
                        val pair = parseSegment(text, i, style, rawTag)
                        i = pair.second
                        result.method_10852(pair.first)
                        literalStart = i
                        continue
                    }

                    // A tag like "#ZZZZZZ" does not match and is dropped as an unknown tag below.
                    rawTag.matches(Regex("#[A-Fa-f0-9]{6}")) -> {
                        val hex = Integer.parseInt(rawTag.substring(1), 16)
                        val style = currentStyle.method_27703(class_5251.method_27717(hex))
                        // Colour segments close with "</#>", not with the full hex value.
                        val pair = parseSegment(text, i, style, "#")
                        i = pair.second
                        result.method_10852(pair.first)
                        literalStart = i
                        continue
                    }

                    rawTag.startsWith("gradient:") -> {
                        val colorRegex = Regex("^#?[A-Fa-f0-9]{6}$")

                        // For "gradient:FF0000:#0000ff:bad" this yields ["#FF0000", "#0000ff"];
                        // invalid entries are dropped without notice.
                        val colors = rawTag.removePrefix("gradient:")
                            .split(":")
                            .map { it.trim() }
                            .filter { colorRegex.matches(it) }
                            .map { if (it.startsWith("#")) it else "#$it" }

                        // Only the child's plain string is used below, so styles set inside the
                        // gradient are replaced by the per-character colouring over currentStyle.
                        val pair = parseSegment(text, i, currentStyle, "gradient")
                        val child = pair.first
                        i = pair.second
                        literalStart = i

                        result.method_10852(
                            applyGradient(
                                colors,
                                child.string,
                                currentStyle
                            )
                        )
                        continue
                    }

                    rawTag.startsWith("click:") -> {
                        // The value must be in single quotes, e.g. click:run_command:'/spawn'; the
                        // greedy group runs to the last quote. If nothing matches, the branch
                        // falls through and the tag is dropped, leaving its content in the outer
                        // style.
                        val match = Regex("(run_command|suggest_command|open_url|copy_to_clipboard):'(.+)'")
                            .find(rawTag.removePrefix("click:"))
                        if (match != null) {
                            val action = match.groupValues[1]
                            val value = match.groupValues[2]
                            val event = when (action) {
                                "run_command" -> class_2558(class_2558.class_2559.field_11750, value)
                                "suggest_command" -> class_2558(class_2558.class_2559.field_11745, value)
                                "open_url" -> class_2558(class_2558.class_2559.field_11749, value)
                                "copy_to_clipboard" -> class_2558(class_2558.class_2559.field_21462, value)
                                else -> null
                            }
                            val style = event?.let { currentStyle.method_10958(it) } ?: currentStyle
                            val pair = parseSegment(text, i, style, "click")
                            val child = pair.first
                            i = pair.second
                            literalStart = i
                            result.method_10852(child)
                            continue
                        }
                    }

                    rawTag.startsWith("hover:show_text:") -> {
                        // The hover text is taken literally and is not parsed for markup.
                        val match = Regex("show_text:'(.+)'")
                            .find(rawTag.removePrefix("hover:"))
                        if (match != null) {
                            val value = match.groupValues[1]
                            val event =
                                class_2568(
                                    class_2568.class_5247.field_24342,
                                    class_2561.method_43470(value)
                                )
                            val style = currentStyle.method_10949(event)
                            val pair = parseSegment(text, i, style, "hover")
                            val child = pair.first
                            i = pair.second
                            literalStart = i
                            result.method_10852(child)
                            continue
                        }
                    }

                    rawTag.startsWith("link:") -> {
                        // Everything after "link:" is used as the URL; the segment closes with
                        // </link>.
                        val url = rawTag.removePrefix("link:")
                        val style = currentStyle.method_10958(
                            class_2558(class_2558.class_2559.field_11749, url)
                        )
                        val pair = parseSegment(text, i, style, "link")
                        val child = pair.first
                        i = pair.second
                        literalStart = i
                        result.method_10852(child)
                        continue
                    }
                }
                // Unknown tags and tags whose arguments failed to match are discarded; following
                // text keeps the current style.
                literalStart = i
                continue
            }

            // A trailing '&' stays literal; an unrecognised code letter still consumes both
            // characters.
            if (text[i] == '&' && i + 1 < text.length) {
                flushLiteral(i)
                currentStyle = applyVanillaFormatting(currentStyle, incomingStyle, text[i + 1])
                i += 2
                literalStart = i
                continue
            }

            i++
        }

        flushLiteral(text.length)
        return Pair(result, text.length)
    }

    private fun applyVanillaFormatting(
        currentStyle: class_2583,
        incomingStyle: class_2583,
        c: Char
    ): class_2583 {
        // The field_1070 result restores the style this segment started with, not a blank style; a
        // null lookup leaves the style unchanged.
        val f = class_124.method_544(c)
        return when (f) {
            class_124.field_1070 -> incomingStyle
            null -> currentStyle
            else -> currentStyle.method_27706(f) ?: currentStyle
        }
    }

    private fun applyGradient(
        colors: List<String>,
        text: String,
        style: class_2583
    ): class_5250 {
        val result = class_2561.method_43470("")
        if (text.isEmpty()) return result

        // For text of length 5, the ratios are 0, 0.25, 0.5, 0.75 and 1; maxOf avoids dividing by
        // zero when text has a single character.
        val n = text.length - 1
        // Each character becomes its own component carrying its interpolated colour.
        for (i in text.indices) {
            val c = interpolateColors(colors, i.toFloat() / maxOf(n, 1))
            val color = class_5251.method_27717(Integer.parseInt(c.substring(1), 16))
            result.method_10852(
                class_2561.method_43470(text[i].toString())
                    .method_10862(style.method_27703(color))
            )
        }
        return result
    }

    private fun interpolateColors(colors: List<String>, ratio: Float): String {
        if (colors.isEmpty()) return "#FFFFFF"
        if (colors.size == 1) return colors[0]

        // With three colours and ratio 0.75, scaled is 1.5, so i1 is 1, i2 is 2 and localRatio is
        // 0.5; coerceIn keeps ratio 1 on the last pair with localRatio 1, giving exactly the final
        // colour.
        val scaled = ratio * (colors.size - 1)
        val i1 = scaled.toInt().coerceIn(0, colors.size - 2)
        val i2 = i1 + 1
        val localRatio = scaled - i1

        val c1 = parseHex(colors[i1])
        val c2 = parseHex(colors[i2])

        // Channels are truncated, not rounded: halfway between 0 and 255 gives 127.
        val r = (c1.first + (c2.first - c1.first) * localRatio).toInt()
        val g = (c1.second + (c2.second - c1.second) * localRatio).toInt()
        val b = (c1.third + (c2.third - c1.third) * localRatio).toInt()

        // Upper-case hex with a leading '#', the form applyGradient expects when it drops the
        // first character.
        return "#%02X%02X%02X".format(r, g, b)
    }

    private fun parseHex(hex: String): Triple<Int, Int, Int> {
        // "#FF8000" becomes (255, 128, 0).
        val rgb = hex.removePrefix("#").toInt(16)
        return Triple(
            rgb shr 16 and 0xFF,
            rgb shr 8 and 0xFF,
            rgb and 0xFF
        )
    }

    /**
     * Removes § and & codes for 0-9, a-f, k-o and r, then anything shaped like an opening or
     * closing tag, leaving plain text.
     */
    fun stripColorTags(text: String): String {
        return text
            .replace(Regex("§[0-9a-fk-or]|&[0-9a-fk-or]", RegexOption.IGNORE_CASE), "")
            .replace(Regex("<(\\/)?[a-zA-Z0-9#:_\\-]+(:(.*?)?)?>"), "")
    }
}
