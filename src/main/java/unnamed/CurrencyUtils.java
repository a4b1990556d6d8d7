/*
 * Answers whether a string is the currency code of any available locale by rebuilding a
 * country-to-currency map on every call and scanning its values.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CurrencyUtils {

	/*
	 * Create a TreeMap with the display names of the available countries in
	 * the keys, and their currency codes in the values.
	 */
	private static Map buildCountryCurrencyMap() {
		Locale[] locs = Locale.getAvailableLocales();
		// The map is keyed by display country, so locales that share a country name collapse to
		// one entry, and the last one read wins; locales with no country make Currency.getInstance
		// throw and are skipped.
		Map countryCurrencyMap = new TreeMap();
		for (Locale loc: locs) {
			try {
				String currency = Currency.getInstance(loc).getCurrencyCode();
				countryCurrencyMap.put(loc.getDisplayCountry(), currency);
			} catch (Exception exc) {
				// Locale without a country or currency; skip it.
			}
		}
		return countryCurrencyMap;
	}
   
   public static boolean isCurrencyCode(String code) {
      if (TextUtils.isEmpty(code));
      Map countryCurrencyMap = buildCountryCurrencyMap();
      Set set = countryCurrencyMap.keySet();
      Iterator iterator = set.iterator();
      while (iterator.hasNext()) {
         String country = (String)iterator.next();
         String currencyCode = (String) countryCurrencyMap.get(country);
         // This is an exact, case-sensitive match: "EUR" matches but "eur" does not, and a null
         // code never matches, so the result is false.
         if(currencyCode.equals(code)){
            return true;
         }
      }
      return false;
   }

}
