/*
 * Holds a declared external API call template and turns it into ExternalApiRequest objects,
 * filling ${name} placeholders in the path and body with values taken from a row. appendHash adds
 * every part of the template to a hashed id. The two build methods look up each declared variable
 * name in the column list and take the value at the same index in the row. apiRequest returns the
 * template without any substitution.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.node.api.ApiHeaderPair
import ai.garrovio.core.graph.node.api.AuthorizationType
import ai.garrovio.core.graph.node.api.ExternalApiRequest
import ai.garrovio.core.graph.node.api.PathType
import ai.garrovio.core.graph.node.api.enums.ApiMethod
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

data class DeclaredExternalAPIInfo(
    val path: PathType,
    val auth: AuthorizationType,
    val headers: List<ApiHeaderPair>,
    val body: String,
    val method: ApiMethod,
    val pathVariables: List<String>,
    val bodyVariables: List<String>,
) : ProvidesHashedId {
    /**
     * Each auth field is appended on its own, including its kind.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(path.expression)
        builder.appendHash(auth.bearerToken)
        builder.appendHash(auth.login)
        builder.appendHash(auth.password)
        builder.appendHash(auth.kind)

        // Each header adds its name, then its value.
        headers.forEach { (header, value) ->
            builder.appendHash(header)
            builder.appendHash(value)
        }

        builder.appendHash(body)
        builder.appendHash(method)

        pathVariables.forEach { name ->
            builder.appendHash(name)
        }

        bodyVariables.forEach { name ->
            builder.appendHash(name)
        }
    }


    /**
     * cols and row are parallel lists, so column i names row[i]; both the path and the body are
     * substituted.
     */
    fun buildExternalApiRequest(
        cols: List<String>,
        row: List<Any>
    ): ExternalApiRequest {
        val path = getPath(cols, row)
        val body = getBody(cols, row)
        return ExternalApiRequest(
            method = method,
            path = path,
            body = body,
            headers = headers,
            auth = auth,
        )
    }

    fun buildExternalApiRequestByPathAndBody(
        path: String?,
        body: String?,
        cols: List<String>,
        row: List<Any>
    ): ExternalApiRequest {
        // Explicit path and body take precedence over the substituted templates
        val p = path ?: getPath(cols, row)
        val b = body ?: getBody(cols, row)
        return ExternalApiRequest(
            method = method,
            path = p,
            body = b,
            headers = headers,
            auth = auth,
        )
    }

    private fun getPath(cols: List<String>, row: List<Any>): String {
        // Folds from the last path variable to the first and replaces every ${name} with the row
        // value's toString. For example, variable id with cols [id] and row [42] turns
        // /items/${id} into /items/42.
        return pathVariables.foldRight(this.path.expression, { currentElement, acc ->
            val colIdx = cols.indexOf(currentElement)
            // A variable with no matching column leaves its placeholder as literal text.
            if (colIdx == -1) {
                return@foldRight acc
            }
            // The row needs an entry at every index the matched columns point to.
            val value = row[colIdx].toString()
            acc.replace("\${$currentElement}", value)
        })
    }

    private fun getBody(cols: List<String>, row: List<Any>): String {
        // Uses the same substitution as getPath, applied to the body template with bodyVariables.
        return bodyVariables.foldRight(this.body, { currentElement, acc ->
            val colIdx = cols.indexOf(currentElement)
            if (colIdx == -1) {
                return@foldRight acc
            }
            val value = row[colIdx].toString()
            acc.replace("\${$currentElement}", value)
        })
    }

    /**
     * The request is rebuilt on each access, and its placeholders are left unfilled.
     */
    val apiRequest: ExternalApiRequest
        get() = ExternalApiRequest(method, path.expression, body, headers, auth)
}
