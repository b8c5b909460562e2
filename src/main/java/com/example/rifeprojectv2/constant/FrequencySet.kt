/*
 * Twenty frequency slots, W1 to W20, each with a label and an index.
 */
package com.example.rifeprojectv2.constant

/**
 * Position is zero-based and one less than the number in value, so W1 is 0 and W20 is 19.
 */
enum class FrequencySet(val value: String, val position: Int) {
    W1("W1", 0),
    W2("W2", 1),
    W3("W3", 2),
    W4("W4", 3),
    W5("W5", 4),
    W6("W6", 5),
    W7("W7", 6),
    W8("W8", 7),
    W9("W9", 8),
    W10("W10", 9),
    W11("W11", 10),
    W12("W12", 11),
    W13("W13", 12),
    W14("W14", 13),
    W15("W15", 14),
    W16("W16", 15),
    W17("W17", 16),
    W18("W18", 17),
    W19("W19", 18),
    W20("W20", 19);
}
