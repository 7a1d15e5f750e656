/*
 * Supplies a fixed JSON text that describes four clubs as an array of objects. Each object holds a
 * venueId from "1" to "4" as a quoted string, a name, image locations for logo, logo list, login
 * background and season card, admin and shop host names, a push topic, primary and secondary
 * colours as #rrggbb strings, two feature flags and an ordered tabs array. Nothing here parses the
 * text; it is returned as a String for a caller to deserialize.
 */
package dk.oblarel.venue.services.configuration

/**
 * Holds no state; the JSON is reached as JsonFactory.jsonV1() without creating an instance.
 */
class JsonFactory {
    companion object {
        /**
         * Returns a raw string literal without trimIndent, so the result starts with leading
         * spaces and keeps every line's indentation and line breaks; JSON parsers skip that
         * whitespace, but an exact text comparison would see it. Each call returns an equal
         * string.
         */
        fun jsonV1(): String {

            // Each tab has a title, a type and a url that is null in every entry, with types in
            // the order main, tickets, vouchers, sellables, wallet. The first tab's title repeats
            // the club's name. The club with venueId "3" has four tabs and no vouchers tab, while
            // the other three have all five. enabledMobilePay is false for all four clubs, and
            // enabledBasket is false only for venueId "1". Clubs "3" and "4" use one colour for
            // both primary and secondary, and only club "4" has a logo that differs from its
            // logoList. No venueId equals "-999", the logged-out default in
            // ClubConfigurationService, so that value never picks an entry here.
            return """                [{
        "venueId": "1",
        "name": "Northtown Red Stags",
        "logoList": "https://shop.redstags.example//?page_label=files&module_file_bank__file_id=5",
        "logo": "https://shop.redstags.example//?page_label=files&module_file_bank__file_id=5",
        "host": "redstags.admin.stage.ticketing.example",
        "shop": "redstags.stage.ticketing.example",
        "pushTopic": "rmb",
        "primaryColor": "#b71c20",
        "secondaryColor": "#ffffff",
        "tabs": [{
                "title": "Red Stags",
                "type": "main",
                "url": null
            },
            {
                "title": "Tickets",
                "type": "tickets",
                "url": null
            },
            {
                "title": "Vouchers",
                "type": "vouchers",
                "url": null
            },
            {
                "title": "Food and drinks",
                "type": "sellables",
                "url": null
            },
            {
                "title": "Mine køb",
                "type": "wallet",
                "url": null
            }
        ],
        "enabledBasket": false,
        "enabledMobilePay": false,
        "loginBackground": "https://shop.redstags.example//?page_label=files&module_file_bank__file_id=7",
        "seasonCardImage": "https://shop.redstags.example//?page_label=files&module_file_bank__file_id=6"
    },
    {
        "venueId": "2",
        "name": "Riverside Comets",
        "logoList": "https://shop.riversidecomets.example//?page_label=files&module_file_bank__file_id=101",
        "logo": "https://shop.riversidecomets.example//?page_label=files&module_file_bank__file_id=101",
        "host": "riversidecomets.admin.stage.ticketing.example",
        "shop": "riversidecomets.stage.ticketing.example",
        "pushTopic": "aap",
        "primaryColor": "#091c33",
        "secondaryColor": "#cc092f",
        "tabs": [{
                "title": "Riverside Comets",
                "type": "main",
                "url": null
            },
            {
                "title": "Tickets",
                "type": "tickets",
                "url": null
            },
            {
                "title": "Vouchers",
                "type": "vouchers",
                "url": null
            },
            {
                "title": "Food and drinks",
                "type": "sellables",
                "url": null
            },
            {
                "title": "Mine køb",
                "type": "wallet",
                "url": null
            }
        ],
        "enabledBasket": true,
        "enabledMobilePay": false,
        "loginBackground": "https://shop.riversidecomets.example//?page_label=files&module_file_bank__file_id=103",
        "seasonCardImage": "https://shop.riversidecomets.example//?page_label=files&module_file_bank__file_id=102"
    },
    {
        "venueId": "3",
        "name": "Lakeside Owls",
        "logoList": "https://shop.lakesideowls.example//?page_label=files&module_file_bank__file_id=3",
        "logo": "https://shop.lakesideowls.example//?page_label=files&module_file_bank__file_id=3",
        "host": "lakesideowls.admin.stage.ticketing.example",
        "shop": "lakesideowls.stage.ticketing.example",
        "pushTopic": "he",
        "primaryColor": "#000000",
        "secondaryColor": "#000000",
        "tabs": [{
                "title": "Lakeside Owls",
                "type": "main",
                "url": null
            },
            {
                "title": "Tickets",
                "type": "tickets",
                "url": null
            },
            {
                "title": "Food and drinks",
                "type": "sellables",
                "url": null
            },
            {
                "title": "Mine køb",
                "type": "wallet",
                "url": null
            }
        ],
        "enabledBasket": true,
        "enabledMobilePay": false,
        "loginBackground": "https://shop.lakesideowls.example//?page_label=files&module_file_bank__file_id=1",
        "seasonCardImage": "https://shop.lakesideowls.example//?page_label=files&module_file_bank__file_id=2"
    },
    {
        "venueId": "4",
        "name": "Coastal Sparks",
        "logoList": "https://shop.coastalsparks.example//?page_label=files&module_file_bank__file_id=2",
        "logo": "https://shop.coastalsparks.example//?page_label=files&module_file_bank__file_id=4",
        "host": "coastalsparks.admin.stage.ticketing.example",
        "shop": "coastalsparks.stage.ticketing.example",
        "pushTopic": "ee",
        "primaryColor": "#1b213f",
        "secondaryColor": "#1b213f",
        "tabs": [{
                "title": "Coastal Sparks",
                "type": "main",
                "url": null
            },
            {
                "title": "Tickets",
                "type": "tickets",
                "url": null
            },
            {
                "title": "Vouchers",
                "type": "vouchers",
                "url": null
            },
            {
                "title": "Food and drinks",
                "type": "sellables",
                "url": null
            },
            {
                "title": "Mine køb",
                "type": "wallet",
                "url": null
            }
        ],
        "enabledBasket": true,
        "enabledMobilePay": false,
        "loginBackground": "https://shop.coastalsparks.example//?page_label=files&module_file_bank__file_id=3",
        "seasonCardImage": "https://shop.coastalsparks.example//?page_label=files&module_file_bank__file_id=1"
    }
]"""
        }
    }
}
