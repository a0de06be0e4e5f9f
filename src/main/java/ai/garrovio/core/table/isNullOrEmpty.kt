/*
 * Null-or-empty test for table data; after a false result the contract lets callers treat the
 * value as non-null.
 */
package ai.garrovio.core.table

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun TableData?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || providedCells.isEmpty
}
