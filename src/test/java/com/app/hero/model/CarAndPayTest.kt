/*
 * Covers three model rules. CarDeserializer chooses the NamedItem subclass from the payload's x
 * value. createPayInfo builds a price whose text is the amount plus the currency word.
 * OnlineKTVRoomUser gives "0" as userId when no uid is passed.
 */
package com.app.hero.model

import com.app.hero.ui.R
import com.app.hero.ui.live.list.OnlineKTVRoomUser
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarAndPayTest {

    /**
     * The deserializer is registered for NamedItem itself, so fromJson with that class always goes
     * through it.
     */
    private val gson = GsonBuilder().registerTypeAdapter(NamedItem::class.java, CarDeserializer()).create()

    @Test
    fun carPayloadPicksItsKindByX() {
        // An x of "3" gives SVGACar with data taken from aurl, and the value under c becomes the
        // name.
        val svga = gson.fromJson("""{"x":"3","c":"7","aurl":"a.svga"}""", NamedItem::class.java)
        assertTrue(svga is SVGACar)
        assertEquals("7", svga.name)
        assertEquals("a.svga", (svga as SVGACar).data)

        val fir = gson.fromJson("""{"x":"2","c":"8","p":["f1","f2"]}""", NamedItem::class.java)
        assertTrue(fir is FirCar)
        assertEquals("8", fir.name)
        assertEquals(listOf("f1", "f2"), (fir as FirCar).strings)

        // Any other kind parses as a particle car.
        val other = gson.fromJson("""{"x":"9","c":"5"}""", NamedItem::class.java)
        assertTrue(other is ParticleCar)
        assertEquals("5", other.name)
    }

    @Test
    fun priceTextShowsAmountAndCurrency() {
        val res = RuntimeEnvironment.getApplication().resources
        val price = createPayInfo(CurrencyType.Coin, 30L)
        assertEquals(CurrencyType.Coin, price.currency)
        assertEquals(30L, price.timestamp)
        // Coin gives isAvailable false while Diamond gives true; the second argument is kept as
        // timestamp.
        assertFalse(price.isAvailable)
        assertEquals("30 " + res.getString(R.string.coin), price.formatPayText(res))
        assertTrue(createPayInfo(CurrencyType.Diamond, 1L).isAvailable)
    }

    @Test
    fun roomUserIdComesFromUid() {
        assertEquals("0", OnlineKTVRoomUser("a.png", "n").userId)
    }
}
