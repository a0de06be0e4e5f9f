package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node

/**
 * Marks nodes whose state is filled in from data after a commit (standardize dictionary, pivot
 * columns, unnest fields, type conversions).
 */
interface AfterCommitHook : Node
