/*
 * Turns traffic rules into the JSON rule arrays of Hydra's proxy config. There are two variants:
 * DNS rules, where each mode points to one combined file, and generic rules, with one entry per
 * domain. Both variants build the array in the same order. First come the grouped domain rules,
 * one group per mode from getCombinedDomains. Next comes each non-domain rule on its own with its
 * opts. Last comes a default entry that carries the fallback type.
 */
package unified.vpn.sdk

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object HydraProxyRules {
    private const val TYPE = "type"
    private const val FILE = "file"
    @JvmStatic
    @Throws(JSONException::class, IOException::class)
    fun generateDnsProxyRules(
        context: Context, root: File, type: String, dnsRules: List<TrafficRule>
    ): JSONArray {
        val array = JSONArray()
        // Example: A and B are domain rules with mode "bypass", C is a non-domain rule with mode
        // "proxy", and the type is "vpn". The result is [{type bypass, file combining A and B,
        // opts of A and B}, {type proxy, opts of C}, {default 1, type vpn}].
        val mappedRules = getCombinedDomains(dnsRules)
        // The map is a HashMap, so the order of the mode groups in the output is not defined.
        for (mode in mappedRules.keys) {
            val rules = mappedRules[mode] ?: continue
            val files: MutableList<File> = LinkedList()
            val opts: MutableMap<String, Any> = HashMap()
            for (rule in rules) {
                // A rule that yields no file still adds its opts to the group.
                val file = rule.getFile(context, root)
                if (file != null) {
                    files.add(file)
                }
                // Opts are merged across all rules of a mode, so for a duplicate key the later
                // rule's value wins.
                opts.putAll(rule.opts)
            }
            // All files of one mode are merged into a single "dns" file. This call is made even
            // when no rule yielded a file.
            val ruleFile = FileCombiner.combine("dns", files)
            val catJson = JSONObject()
            catJson.put(TYPE, mode)
            catJson.put(FILE, ruleFile)
            for (key in opts.keys) {
                catJson.put(key, opts[key])
            }
            array.put(catJson)
        }
        // Non-domain rules keep their input order and are never merged with each other.
        for (rule in dnsRules) {
            if (rule.isDomains) {
                continue
            }
            val catJson = JSONObject()
            catJson.put(TYPE, rule.mode)
            val opts = rule.opts
            for (key in opts.keys) {
                catJson.put(key, opts[key])
            }
            array.put(catJson)
        }
        // The default entry is always appended last, after every mode-specific entry.
        val defaultRule = JSONObject()
        defaultRule.put("default", 1)
        defaultRule.put(TYPE, type)
        array.put(defaultRule)
        return array
    }

    /**
     * The returned map only has keys for modes that have at least one domain rule; each value list
     * keeps the input order.
     */
    private fun getCombinedDomains(dnsRules: List<TrafficRule>): Map<String, MutableList<TrafficRule>> {
        val mappedRules = HashMap<String, MutableList<TrafficRule>>()
        for (rule in dnsRules) {
            // Only domain rules are grouped; non-domain rules of the same mode stay out of the group.
            var rules: MutableList<TrafficRule>? = mappedRules[rule.mode]
            if (rules == null) {
                rules = LinkedList()
                // A list created for a non-domain rule is discarded, so a mode that has only
                // non-domain rules never gets a key.
                if (rule.isDomains) {
                    mappedRules[rule.mode] = rules
                }
            }
            if (rule.isDomains) {
                rules.add(rule)
            }
        }
        return mappedRules
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun generateGenericProxyRules(
        context: Context,
        type: String, proxyRules: List<TrafficRule>
    ): JSONArray {
        val array = JSONArray()
        val mappedRules = getCombinedDomains(proxyRules)
        for (mode in mappedRules.keys) {
            val rules = mappedRules[mode] ?: continue
            val domains: MutableList<String> = ArrayList()
            val opts: MutableMap<String, Any> = HashMap()
            for (rule in rules) {
                // A null domain list is skipped, but the rule's opts are still merged.
                val ruleDomains = rule.getDomains(context)
                if (ruleDomains != null) {
                    domains.addAll(ruleDomains)
                }
                opts.putAll(rule.opts)
            }
            // A mode whose rules yield no domains adds no entries at all.
            putGenericDomains(array, mode, domains, opts)
        }
        for (rule in proxyRules) {
            if (rule.isDomains) {
                continue
            }
            val catJson = JSONObject()
            catJson.put(TYPE, rule.mode)
            val opts = rule.opts
            for (key in opts.keys) {
                catJson.put(key, opts[key])
            }
            array.put(catJson)
        }
        val defaultRule = JSONObject()
        defaultRule.put("default", 1)
        defaultRule.put(TYPE, type)
        array.put(defaultRule)
        return array
    }

    @Throws(JSONException::class)
    private fun putGenericDomains(
        array: JSONArray, mode: String, domains: List<String>,
        opts: Map<String, Any?>
    ) {
        // Each domain becomes its own entry, and each of these entries repeats the mode's merged
        // opts.
        for (domain in domains) {
            val catJson = JSONObject()
            catJson.put(TYPE, mode)
            catJson.put("FQDN", domain)
            for (key in opts.keys) {
                catJson.put(key, opts[key])
            }
            array.put(catJson)
        }
    }
}
