/*
 * Drives timed playback sessions and builds the frequency strings they send. Each mode function
 * first passes a command block of "#"-prefixed lines ended by CR LF to play, and awaits beforePlay
 * on the IO dispatcher. It then suspends in coroutine delays, calling play at each step with
 * current, next and previous frequency labels and a command string, until millisec minus
 * startMillisec is used up, and finally calls finish. The object holds no state, so every call
 * gets all its inputs as parameters. If the coroutine is cancelled during a delay, the run ends
 * and finish is not called.
 */
package com.example.rifeprojectv2.helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object FrequencyHelper {
    /**
     * Plays one fixed frequency. The header goes out once, with the frequency as the current
     * label, and after that play gets an empty command once per second, which only refreshes the
     * labels.
     */
    suspend fun calculateRunMode(frequency : Float,mode:String,volume:String,millisec : Long,startMillisec : Long,
                                 beforePlay : (() -> Unit)? = null,
                                 play : (String,String,String,String) -> Unit,
                                 finish : (() -> Unit)? = null,
                                 isFromPause : Boolean = false)
    {
        // For example, millisec 10000 and startMillisec 7500 leave 2500 ms.
        var remainingMillisec = millisec - startMillisec
        var current = frequency.toString()
        var next = ""
        var previous = ""
        val frequencySendToDevice = calculateFrequencyForSendToDevice(frequency)
        var text = "#${mode}\r\n#${volume}\r\n#F1 ${frequencySendToDevice}\r\n"
        // On resume from a pause the F1 line is left out, so only mode and volume are sent again.
        if(isFromPause)
            text = "#${mode}\r\n#${volume}\r\n"
        play(current,next,previous,text)
        // beforePlay runs after the header has been sent, and the call does not go on until it
        // returns.
        withContext(Dispatchers.IO) {
            beforePlay?.invoke()
        }
        // A remaining time that isn't a multiple of 1000 is rounded up: 2500 ms gives three ticks
        // (1500, 500, -500). Zero or a negative value gives none.
        while(remainingMillisec > 0)
        {
            delay(1000)
            remainingMillisec -= 1000
            play(current,next,previous,"")
        }
        // finish runs on the caller's dispatcher, not on IO.
        finish?.invoke()
    }

    /**
     * Alternates "#M 0" with the mode command on a single frequency. The first play call has an
     * empty current label, and later calls carry the frequency string.
     */
    suspend fun calculatePulseMode(frequency: Float,mode: String,volume: String,millisec: Long,startMillisec: Long,beforePlay : (() -> Unit)? = null,
                                   play : (String,String,String,String) -> Unit,finish : (() -> Unit)? = null,isFromPause: Boolean = false)
    {
        var isFromPause = isFromPause
        var remainingMillisec = millisec - startMillisec
        var current = ""
        var next = ""
        var previous = ""


        // The resume block sends volume before mode and has no F1 line. A trailing CR LF is added
        // to either form when it is sent.
        val text = if(isFromPause)
            "#${volume}\r\n#${mode}"
        else
            "#${mode}\r\n#${volume}\r\n#F1 ${calculateFrequencyForSendToDevice(frequency)}"
        play(current,next,previous,"${text}\r\n")
        withContext(Dispatchers.IO) {
            beforePlay?.invoke()
        }
        // This one-second wait after a fresh start is not subtracted from remainingMillisec.
        if(isFromPause == false)
        {
            delay(1000)
        }

        // A full cycle is "#M 0", a 300 ms wait, the mode command and a 1000 ms wait, which is
        // 1300 ms. Remaining 2600 ms gives exactly two cycles.
        while(remainingMillisec > 0)
        {
            //send M 0
            if(isFromPause == false)
            {
                play(current,next,previous,"#M 0\r\n")
                delay(300)
                remainingMillisec -= 300
            }
            else
            {
                // After a pause only the first cycle skips "#M 0", so that cycle takes 1000 ms.
                isFromPause = false
            }

            current = frequency.toString()
            play(current,next,previous,"#${mode}\r\n")
            delay(1000)
            remainingMillisec -= 1000
        }
        finish?.invoke()
    }

    /**
     * Steps through a frequency list, giving each one the same slice of 1800000 ms. Starting from
     * startMillisec lets a resumed run land at the right point in the list. An empty list fails on
     * the division that sets the slice size.
     */
    suspend fun calculateSweepMode(
        frequency: List<Float>, mode : String,
        volume : String, millisec: Long, startMillisec: Long,
        beforePlay: (() -> Unit)? = null,
        play: (String, String, String, String) -> Unit,
        finish: (() -> Unit)? = null,
        isFromPause: Boolean = false
    )
    {
        //1800000 = 30 minute
        val timePerFrequency = 1800000 / frequency.size
        var remainingMillisec = millisec - startMillisec
        // This is the time already spent on the current frequency. The loop adds 1000 to it at
        // each tick and moves on when it reaches the slice.
        var timeUsingSpecificFrequency : Long = startMillisec % timePerFrequency
        var next = ""
        var previous = ""
        var current = ""
        // This resumes mid-list. A startMillisec of 1000000 at 450000 ms per frequency gives index
        // 2, 100000 ms in. From 1800000 on it wraps to the start of the list, as the sweep does.
        var currentCountFrequency = (startMillisec / timePerFrequency).toInt() % frequency.size

        var text = "#${mode}\r\n#${volume}\r\n"
        if(isFromPause)
            text = "#${mode}\r\n#${volume}\r\n"
        else
            text = "#${mode}\r\n#${volume}\r\n#F1 ${calculateFrequencyForSendToDevice(frequency.get(currentCountFrequency))}\r\n"

        // Unlike the other modes, beforePlay is awaited before the header is sent. The header also
        // goes out with empty labels.
        withContext(Dispatchers.IO) {
            beforePlay?.invoke()
        }

        play(current,next,previous,text)
        if(remainingMillisec > 0)
        {
            // The F1 value is computed before each one-second wait and sent after it, so the
            // device always gets the hex for the index as it stood one tick earlier.
            var newCurrentFrequency = calculateFrequencyForSendToDevice(frequency.get(currentCountFrequency))
            delay(1000)

            while(true)
            {
                remainingMillisec -= 1000
                timeUsingSpecificFrequency+=1000


                // On the switching tick, current and previous still describe the frequency just
                // finished, and next is the one now starting. For example, with four frequencies
                // at index 3, next is index 0.
                if(timeUsingSpecificFrequency >= timePerFrequency)
                {
                    current = frequency.get(currentCountFrequency).toString()
                    previous = if(currentCountFrequency - 1 < 0) "" else frequency.get(currentCountFrequency - 1).toString()

                    currentCountFrequency= currentCountFrequency + 1
                    // The next frequency wraps to the start of the list
                    var nextCountFrequency = currentCountFrequency
                    if(nextCountFrequency > frequency.size - 1)
                    {
                        nextCountFrequency = 0
                    }

                    next = frequency.get(nextCountFrequency).toString()

                    timeUsingSpecificFrequency = 0
                }
                else
                {
                    // Between switches, previous is empty at index 0 and next is empty at the last
                    // index. Only the switching branch wraps next around to the start of the list.
                    previous = if(currentCountFrequency - 1 < 0) "" else frequency.get(currentCountFrequency - 1).toString()
                    next = if(currentCountFrequency + 1 > frequency.size - 1) "" else frequency.get(currentCountFrequency + 1).toString()
                    current = frequency.get(currentCountFrequency).toString()
                }

                // F1 is sent again every second, even when it has not changed. After a switch the
                // new frequency's hex goes out one tick later.
                play(current,next,previous,"#F1 ${newCurrentFrequency}\r\n")
                // The index can pass the end only through the increment above, so this sets it
                // back to 0 for the next hex lookup.
                if(currentCountFrequency > frequency.size - 1)
                    currentCountFrequency = 0

                if(remainingMillisec > 0)
                {
                    newCurrentFrequency = calculateFrequencyForSendToDevice(frequency.get(currentCountFrequency))
                    delay(1000)
                }
                else
                {
                    break
                }
            }
        }

        finish?.invoke()
    }



    /**
     * Plays each frequency for one 1300 ms cycle: F1 and mode, a 1000 ms wait, then "#M 0" and a
     * 300 ms wait. startAtFrequencyIndex, not startMillisec, picks where the list begins.
     */
    suspend fun calculatePulseSweepMode(frequency: List<Float>, mode: String, volume: String,
                                        millisec: Long, startMillisec: Long, startAtFrequencyIndex : Int,
                                        beforePlay: (() -> Unit)? = null,
                                        play: (String, String, String, String) -> Unit,
                                        finish: (() -> Unit)? = null,
                                        isFromPause: Boolean = false)
    {
        var remainingMillisec = millisec - startMillisec
        // An empty list fails on this modulo. An index of 5 in a list of three starts at 2.
        var currentCountFrequency : Int = startAtFrequencyIndex % frequency.size

        val text = "#${mode}\r\n#${volume}\r\n#F1 ${calculateFrequencyForSendToDevice(frequency.get(currentCountFrequency))}\r\n"

        println("Play position: ${currentCountFrequency}")
        play("", "", "", text)
        // The header has already set the start frequency, so the first loop cycle sends the next
        // one. With three frequencies starting at 1, the loop plays 2, 0, 1 and so on.
        currentCountFrequency += 1
        if(currentCountFrequency > frequency.size - 1)
            currentCountFrequency = 0

        withContext(Dispatchers.IO) {
            beforePlay?.invoke()
        }

        var pre = ""
        var next = ""
        var current = ""



        // The lead-in counts 1300 ms against the remaining time before the loop starts.
        delay(1000)
        remainingMillisec -= 1000
        play(current, next, pre, "#M 0\r\n")
        //Delay time after write command to device
        delay(300)
        var realTimeRunning = 1300
        remainingMillisec -= 300

        while(true)
        {
            if(remainingMillisec > 0)
            {
                // Any exception from this step is dropped, so the wait, the "#M 0" and the index
                // advance below still run.
                try{
                    val newFrequency = calculateFrequencyForSendToDevice(frequency.get(currentCountFrequency))

                    var nextInt = currentCountFrequency + 1
                    if(nextInt > frequency.size - 1)
                        nextInt = 0
                    // Here both neighbours wrap around: the previous label of index 0 is the last
                    // frequency.
                    var preInt = currentCountFrequency - 1
                    if(preInt < 0)
                        preInt = frequency.size - 1

                    pre = frequency.get(preInt).toString()
                    next = frequency.get(nextInt).toString()
                    current = frequency.get(currentCountFrequency).toString()
                    play(current, next, pre, "#F1 ${newFrequency}\r\n#${mode}\r\n")

                    println("Play position: ${currentCountFrequency}")
                }
                catch (ex: Exception)
                {

                }

                delay(1000)
                remainingMillisec -= 1000
                realTimeRunning += 1000
                //Write command M0 to device
                currentCountFrequency += 1
                play(current, next, pre, "#M 0\r\n")
                //Delay time after write command to device
                delay(300)
                remainingMillisec -= 300
                realTimeRunning += 300
                if(currentCountFrequency > frequency.size - 1)
                    currentCountFrequency = 0
            }
            else
            {
                break
            }
        }
        finish?.invoke()
    }


    /**
     * Splits kHz times 1000 into a quotient and a remainder by 15625 and joins them as hex, padded
     * to at least two and four digits.
     */
    fun calculateFrequencyForSendToDevice(kHz: Float):String
    {
        val MHzPart = (kHz * 1000) / 15625
        val KHzPart = (kHz * 1000) % 15625
        return try {
            val frequencyHexaDecimalPart1 =
                String.format("%02X", MHzPart)
            val frequencyHexaDecimalPart2 = String.format("%04X", KHzPart)
            frequencyHexaDecimalPart1 + frequencyHexaDecimalPart2
        }
        catch (ex:Exception)
        {
            // With the value truncated to Int, 100 kHz gives 100000, which is 6 remainder 6250, so
            // the result is "06186A".
            val MHzPart = ((kHz * 1000).toInt()) / 15625
            val KHzPart = ((kHz * 1000).toInt() % 15625)
            val frequencyHexaDecimalPart1 =
                String.format("%02X", MHzPart)
            val frequencyHexaDecimalPart2 = String.format("%04X", KHzPart)
            frequencyHexaDecimalPart1 + frequencyHexaDecimalPart2
        }
    }

    /**
     * Does the same split on a whole number, so 100000 also gives "06186A". No scaling by 1000 is
     * applied.
     */
    fun calculateSuperSweepFrequencyForSendToDevice(hz: Int):String
    {
        val MHzPart = hz / 15625
        val KHzPart = hz % 15625
        val frequencyHexaDecimalPart1 =
            String.format("%02X", MHzPart)
        val frequencyHexaDecimalPart2 = String.format("%04X", KHzPart)
        return frequencyHexaDecimalPart1 + frequencyHexaDecimalPart2
    }

    /**
     * Shares the two hours of the RF super sweep (7200000 ms) out over its frequencies in the
     * ratio of their times (ms), and pairs the result with the frequencies. Times adding up to
     * 7200 s come back as they are.
     */
    fun calculateTimeRatioForSuperSweep(times: List<Long>, frequencies: List<Float>): Pair<List<Long>, List<Float>>
    {
        // Integer division rounds each share down, so the shares can add up to slightly less than
        // 7200000. Times of 1000 and 3000 give 1800000 and 5400000. A non-empty list whose times
        // add up to zero throws ArithmeticException, and an empty list gives an empty list.
        val totalTime = times.sum()
        val timePortion = times.map { it * 7200000 / totalTime }
        return Pair(timePortion, frequencies)
    }
}
