/*
 * Declares the common DAO contract: a suspend insert returning a rowId, batch insert and replace
 * operations, and a transaction hook.
 */
package app.dao

import app.entity.BaseEntity

/**
 * 所有DAO的基类
 */
abstract class BaseDao<E : BaseEntity> {
  
  /**
   * 插入单个实体，返回插入的rowId
   */
  abstract suspend fun insert(entity: E): Long

  /**
   * 批量插入实体（逐个调用 insert）
   */
  open suspend fun insertAll(entities: List<E>) {
    // Inserts run one after another; returned rowIds are discarded, and an exception stops the
    // remaining inserts.
    entities.forEach { insert(it) }
  }

  /**
   * 执行给定代码块，默认实现直接执行。
   */
  open suspend fun runInTransaction(block: suspend () -> Unit) {
    // No transaction surrounds the block unless a subclass overrides this.
    block()
  }

  /**
   * 对一组实体执行批量操作，由子类实现。
   */
  abstract suspend fun replaceAll(list: List<E>)

}
