package com.jalrolix.function.sale.order;

/**
 * The screen a PromotionSelectAdapter belongs to. The adapter keeps it but calls nothing on it.
 */
public interface PromotionSelectListener {
}
