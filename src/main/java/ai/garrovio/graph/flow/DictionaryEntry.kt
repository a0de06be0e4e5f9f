package ai.garrovio.graph.flow

import ai.garrovio.graph.nodes.dictionary.compareArrayInputValues
import kotlinx.serialization.Serializable

@Serializable
data class DictionaryEntry(
    val inputValues: Array<String>,
    val outputValue: String,
    val status: String = "Succeed"
) {
    /**
     * Reports a match on input values alone, ignoring outputValue and status, unlike equals, which
     * also requires both of those to match.
     */
    fun duplicates(newEntry: DictionaryEntry): Boolean {
        return compareArrayInputValues(inputValues, newEntry.inputValues)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DictionaryEntry) return false
        if (outputValue != other.outputValue) return false
        if (status != other.status) return false
        // Input values are compared by content, not by array identity
        if (!compareArrayInputValues(inputValues, other.inputValues)) return false
        return true
    }

    /**
     * equals compares input values as JSON, so only their count is hashed: entries equal as JSON
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = inputValues.size
        result = 31 * result + outputValue.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }
}
