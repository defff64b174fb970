/*
 * Parameterized view model whose intent type is fixed to Any.
 */
package app.flow2

abstract class SimpleViewModel<V : Any> : ParameterizedViewModel<V, Any>()
