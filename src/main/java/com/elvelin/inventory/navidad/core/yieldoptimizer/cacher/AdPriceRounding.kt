package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * App-wide rounding rules for the price a cached ad requests.
 *
 * The rule is: quantize to cents when a positive floor is in effect, snap to the price-point ladder when there
 * isn't. On the ladder, a price is rounded to the nearest price point, and the spacing between points grows as
 * the price grows.
 */
internal object AdPriceRounding {
    /**
     * The rounded requested price, and the floor to set on the loader (`null` for no floor).
     */
    data class RequestPrice(
        val requestedPrice: BigDecimal,
        val floorForLoader: BigDecimal?,
    )

    /** Decimal places used when quantizing to cents. */
    private const val CENT_SCALE = 2

    /**
     * Price-point steps by upper bound: a price below a bound is snapped to multiples of that bound's step. The
     * first bound above the price wins.
     */
    private val LADDER =
        listOf(
            BigDecimal("1") to BigDecimal("0.05"),
            BigDecimal("5") to BigDecimal("0.10"),
            BigDecimal("10") to BigDecimal("0.50"),
            BigDecimal("20") to BigDecimal("1"),
            BigDecimal("50") to BigDecimal("5"),
        )

    /** Step used for prices at or above the last ladder bound. */
    private val STEP_ABOVE_LADDER = BigDecimal("10")

    /**
     * Rounds [price] for [floorPrice] (see [roundForFloor]) and returns it as both the requested price and the
     * loader floor. The loader floor is `null` when [threshold] is set and [price] is below it; a `null`
     * [threshold] always sets the floor.
     */
    fun resolveRequestPrice(
        price: BigDecimal,
        floorPrice: BigDecimal,
        threshold: BigDecimal?,
    ): RequestPrice {
        // A zero or negative floorPrice takes the ladder path; only a positive one quantizes to
        // cents.
        val rounded = roundForFloor(price, floorPrice)
        // The threshold is compared with the unrounded price. With threshold 1 and no floor, 0.98
        // requests 1.00 but sets no loader floor.
        val belowThreshold = threshold != null && price < threshold
        return RequestPrice(
            requestedPrice = rounded,
            floorForLoader = if (belowThreshold) null else rounded,
        )
    }

    /**
     * Main rule: quantize to cents when [floorPrice] is positive, otherwise snap to the price-point ladder.
     */
    fun roundForFloor(
        price: BigDecimal,
        floorPrice: BigDecimal,
    ): BigDecimal = if (floorPrice.signum() > 0) roundToCent(price) else roundToPricePoint(price)

    /**
     * Rounds to the nearest cent (2 decimals, half-up).
     */
    fun roundToCent(price: BigDecimal): BigDecimal = price.setScale(CENT_SCALE, RoundingMode.HALF_UP)

    /**
     * Rounds the price (half-up) to a multiple of the step of the first LADDER bound above it, or to a multiple
     * of [STEP_ABOVE_LADDER] past the ladder, with 2 decimals.
     */
    fun roundToPricePoint(price: BigDecimal): BigDecimal {
        val step = stepFor(price)
        // Dividing at scale 0 gives a whole number of steps, rounded half-up. For example, 3.27
        // with step 0.10 is 32.7, so 33 steps, or 3.30. A price can round up onto the next bound,
        // so 0.98 becomes 1.00.
        return price
            .divide(step, 0, RoundingMode.HALF_UP)
            .multiply(step)
            .setScale(CENT_SCALE, RoundingMode.HALF_UP)
    }

    private fun stepFor(price: BigDecimal): BigDecimal {
        // LADDER must stay in ascending bound order because the first bound above the price wins.
        // A price equal to a bound takes the next step, so 5 uses 0.50.
        val rung = LADDER.firstOrNull { price < it.first }
        return rung?.second ?: STEP_ABOVE_LADDER
    }
}
