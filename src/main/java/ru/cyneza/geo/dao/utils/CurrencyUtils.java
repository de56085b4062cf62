/*
 * Converts a whole price between currencies by going through roubles. The price is multiplied by
 * its currency's rouble rate and then divided by the target currency's rate.
 */
package ru.cyneza.geo.dao.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import ru.cyneza.geo.models.estate.Currency;
import ru.cyneza.plugin.currency.BankExchangeCurrency;

/**
 * Converts prices between currencies at the rates of a bank.
 */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * The price in currency to, rounded half up to whole units; e.g. 100 USD at 90 roubles per
     * dollar and 100 per euro is 9000 RUB or 90 EUR.
     */
    public static BigInteger convertPrice(BankExchangeCurrency bankExchange, Currency from, Currency to, BigInteger price) {
        // When both currencies are the same, the price is returned unchanged without reading any
        // rates.
        if (from == to) {
            return price;
        }
        BigDecimal roubles = new BigDecimal(price).multiply(rate(bankExchange, from));
        // Rounding to scale 0 keeps divide from failing on a non-terminating quotient. For
        // example, 150 RUB to USD at 90 gives 1.67, which rounds to 2.
        return roubles.divide(rate(bankExchange, to), 0, RoundingMode.HALF_UP).toBigInteger();
    }

    /**
     * Roubles for one unit of the currency.
     */
    private static BigDecimal rate(BankExchangeCurrency bankExchange, Currency currency) {
        switch (currency) {
        case USD:
            return bankExchange.getUsd();
        case EUR:
            return bankExchange.getEur();
        default:
            return BigDecimal.ONE;
        }
    }
}
