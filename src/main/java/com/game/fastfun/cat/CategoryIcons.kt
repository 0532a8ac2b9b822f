/*
 * Maps game categories to drawable icons, looked up either by display name or by numeric id, and
 * keeps two index-aligned lists of names and ids in a fixed order.
 */
package com.game.fastfun.cat

import com.game.fastfun.R

class CategoryIcons {

    companion object {
        /**
         * A name that is not a key gives null from get; "Hot" has an icon here but does not appear
         * in names.
         */
        val nameIcons = mapOf(
            "Arcade" to R.drawable.ic_cat_arcade,
            "Strategy" to R.drawable.ic_cat_strategy,
            "Adventure" to R.drawable.ic_cat_adventure,
            "Puzzle" to R.drawable.ic_cat_puzzle,
            "Sports" to R.drawable.ic_cat_sport,
            "Girls" to R.drawable.ic_cat_girls,
            "Hot" to R.drawable.ic_cat_hot,
            "Action" to R.drawable.ic_cat_action,
            "Casual" to R.drawable.ic_cat_casual,
            "Shooting" to R.drawable.ic_cat_shooting,
            "Cards" to R.drawable.ic_cat_cards,
            "Children" to R.drawable.ic_cat_children
        )

        /**
         * Holds 13 ids; 79 maps to ic_cat_racing, which no name entry uses.
         */
        val idIcons = mapOf(
            21 to R.drawable.ic_cat_arcade,
            83 to R.drawable.ic_cat_strategy,
            23 to R.drawable.ic_cat_adventure,
            78 to R.drawable.ic_cat_puzzle,
            82 to R.drawable.ic_cat_sport,
            31 to R.drawable.ic_cat_girls,
            32 to R.drawable.ic_cat_hot,
            64 to R.drawable.ic_cat_action,
            71 to R.drawable.ic_cat_casual,
            42 to R.drawable.ic_cat_shooting,
            43 to R.drawable.ic_cat_cards,
            44 to R.drawable.ic_cat_children,
            79 to R.drawable.ic_cat_racing
        )

        /**
         * names[i] and ids[i] are the same category, e.g. index 0 is "Adventure" and 23, both
         * giving ic_cat_adventure, so reorder both lists together.
         */
        val names = listOf(
            "Adventure",
            "Action",
            "Arcade",
            "Casual",
            "Cards",
            "Children",
            "Girls",
            "Puzzle",
            "Strategy",
            "Shooting",
            "Sports"
        )

        val ids = listOf(
            23, 64, 21, 71, 43, 44, 31, 78, 83, 42, 82
        )
    }
}
