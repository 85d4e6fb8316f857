/*
 * A fixed-capacity stack of weak references: release pushes an object and acquire pops the most
 * recent one, both synchronized on the pool. Only weak references are held, so an acquired slot
 * can yield null once its object has been garbage-collected.
 */
package com.alrevo.run.mine.fragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

/**
 * 使用弱引用（WeakReference）的管理栈
 */

public final class WeakObjectPool<T> {

    //定义栈的大小
    private int maxSize;
    /**
     * Index of the highest occupied slot; -1 means the stack is empty.
     */
    private int top = -1;
    private WeakReference<T> pool[];

    public WeakObjectPool(int size){
        this.maxSize = size;
        // 构建存放弱引用的数组
        pool = (WeakReference<T>[]) Array.newInstance(WeakReference.class, maxSize);
    }

    public WeakObjectPool() {
        this(5);//默认栈的大小为5
    }

    /**
     * 从弱引用（WeakReference）的数组中获取值，并将该位置置空
     */
    public synchronized T acquire() {
        if (top == -1 || top > pool.length) {
            return null;
        }
        T object = pool[top].get();
        pool[top] = null;
        top--;
        return object;
    }

    public synchronized boolean release(T obj) {
        //当栈顶指针指向栈顶元素时，不能进行压栈操作
        if (top != -1 && top >= pool.length - 1) {
            return false;
        } else {
            top++;
            pool[top] = new WeakReference<>(obj);
            return true;
        }
    }
}
