/*
 * Declares MineEntity, an empty class with no properties or methods.
 */
package com.alrevo.run.mine.model.http

class MineEntity
