/*
 * Runs a Pomodoro countdown that cycles through focus, short break and long break phases, and
 * exposes the phase, remaining seconds and running state as StateFlows. Durations come from the
 * repository's preference flows, and the init collector rescales a stopped, untouched timer when
 * they change. startInternal launches a one-second tick coroutine. When it reaches zero it hands
 * off to onNaturalPhaseComplete, which picks the next phase and calls startInternal again, so
 * phases chain without user input. prepareForLockedSession must finish before start() in locked
 * mode, and it arms the one-shot sessionFinished event that abortSession emits.
 */
package com.example.oneplanne.ui.screens.pomodoro

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oneplanne.data.Task
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_LONG_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_SESSIONS_BEFORE_LONG
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_SHORT_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_WORK_MINUTES
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PomodoroViewModel(private val repository: UserPreferencesRepository) : ViewModel() {

    /**
     * Holds the default until the repository first emits, and callers that read .value (reset,
     * break setup, phase totals) see that default until then.
     */
    val workMinutes = repository.workMinutes.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_WORK_MINUTES
    )
    val shortBreakMinutes = repository.shortBreakMinutes.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_SHORT_BREAK_MINUTES
    )
    val longBreakMinutes = repository.longBreakMinutes.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_LONG_BREAK_MINUTES
    )
    val sessionsBeforeLongBreak = repository.sessionsBeforeLongBreak.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_SESSIONS_BEFORE_LONG
    )

    private val _phase = MutableStateFlow(PomodoroPhase.Focus)
    val phase: StateFlow<PomodoroPhase> = _phase.asStateFlow()

    /**
     * Must equal prevWorkMin * 60 so the init collector recognises the untouched initial timer and
     * rescales it.
     */
    private val _remainingSeconds = MutableStateFlow(DEFAULT_WORK_MINUTES * 60)
    val remainingSeconds: StateFlow<Int> = _remainingSeconds.asStateFlow()

    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    private val _launchTaskIdHint = MutableStateFlow<String?>(null)

    /**
     * A non-blank launch hint takes priority over the active task id, and blank ids count as
     * absent. If the hinted id is not in the task list, the result is null, with no fallback to
     * the active id.
     */
    val activeDisplayTask: StateFlow<Task?> = combine(
        repository.tasks,
        repository.activeTaskId,
        _launchTaskIdHint
    ) { all, activeRootId, launchTaskId ->
        when {
            !launchTaskId.isNullOrBlank() ->
                all.find { it.id == launchTaskId }
            !activeRootId.isNullOrBlank() ->
                all.find { it.id == activeRootId }
            else -> null
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    /**
     * Counts completed focus phases since the last long break. It is reset when a long break ends
     * and on abort or locked-session preparation.
     */
    private val _focusSessionsSinceLongBreak = MutableStateFlow(0)

    /**
     * With no replay, an event emitted while nothing collects is dropped. The spare buffer slot
     * lets tryEmit succeed while a collector is busy.
     */
    private val _sessionFinished = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sessionFinished: SharedFlow<Unit> = _sessionFinished.asSharedFlow()

    /**
     * Set only by prepareForLockedSession and cleared once the finish event is emitted, so each
     * locked session emits at most once.
     */
    private var notifyFinishOnEnd = false
    private var timerJob: Job? = null
    /** Отложенный переход фокус → перерыв; отменяется при «Прервать» или подготовке новой сессии. */
    private var postFocusCompletionJob: Job? = null

    /**
     * These must equal the stateIn defaults and the initial remaining time, so an untouched timer
     * passes the equality check on the first settings emission.
     */
    private var prevWorkMin = DEFAULT_WORK_MINUTES
    private var prevShortMin = DEFAULT_SHORT_BREAK_MINUTES
    private var prevLongMin = DEFAULT_LONG_BREAK_MINUTES

    init {
        viewModelScope.launch {
            combine(
                repository.workMinutes,
                repository.shortBreakMinutes,
                repository.longBreakMinutes
            ) { w, s, l -> Triple(w, s, l) }.collect { (w, s, l) ->
                if (!_isRunning.value && timerJob?.isActive != true) {
                    // Settings only touch a stopped timer, so a running countdown keeps its
                    // length.
                    val p = _phase.value
                    val oldTotal = totalSecondsFor(p, prevWorkMin, prevShortMin, prevLongMin)
                    // Only a timer still at its full previous duration is replaced. For example,
                    // in Focus with prevWorkMin 25 and remaining 1500, a change to 30 gives 1800,
                    // but a timer paused at 1200 stays at 1200.
                    if (_remainingSeconds.value == oldTotal) {
                        _remainingSeconds.value = totalSecondsFor(p, w, s, l)
                    }
                }
                // The previous values advance even while running, so the next comparison uses the
                // latest settings.
                prevWorkMin = w
                prevShortMin = s
                prevLongMin = l
            }
        }
    }

    private fun totalSecondsFor(phase: PomodoroPhase, work: Int, short: Int, long: Int): Int =
        when (phase) {
            PomodoroPhase.Focus -> work * 60
            PomodoroPhase.ShortBreak -> short * 60
            PomodoroPhase.LongBreak -> long * 60
        }

    private fun currentPhaseTotalSeconds(): Int =
        totalSecondsFor(_phase.value, workMinutes.value, shortBreakMinutes.value, longBreakMinutes.value)

    /**
     * Сбрасывает состояние таймера для режима блокировки, но не стартует отсчёт.
     * Пользователь должен нажать «Старт» для фокусировки.
     */
    suspend fun prepareForLockedSession() {
        // Cancelling the pending focus→break transition keeps it from overwriting the reset phase
        // and time below.
        postFocusCompletionJob?.cancel()
        postFocusCompletionJob = null
        timerJob?.cancel()
        timerJob = null
        _isRunning.value = false
        _phase.value = PomodoroPhase.Focus
        _focusSessionsSinceLongBreak.value = 0
        // A new view model's workMinutes still holds the default 25, and start() reads it next to
        // tell a start from a resume, so wait until it holds the repository's value.
        val work = repository.workMinutes.first()
        _remainingSeconds.value = workMinutes.first { it == work } * 60
        notifyFinishOnEnd = true
        // СТАРТ НЕ ВЫЗЫВАЕТСЯ: пользователь нажимает вручную
    }

    /** Если передан taskId — показываем эту задачу вместо только активной. */
    fun setLaunchTaskHint(taskId: String?) {
        _launchTaskIdHint.value = taskId
    }

    fun start() {
        startInternal(PomodoroStartKind.Manual)
    }

    fun continueTimer() {
        startInternal(PomodoroStartKind.Resume)
    }

    private fun startInternal(kind: PomodoroStartKind) {
        val total = currentPhaseTotalSeconds()
        // A finished (zero) timer is refilled to the full length of the current phase before the
        // start-versus-resume check.
        if (_remainingSeconds.value <= 0) {
            _remainingSeconds.value = total
        }
        // A second tick job is never started, so repeated start taps do nothing while counting.
        if (timerJob?.isActive == true) return
        // The log kind is derived from state, and only AutoChain is kept as passed. For example,
        // with total 1500, remaining 900 while stopped counts as Resume, and remaining 1500 counts
        // as Manual.
        val eventKind = when {
            kind == PomodoroStartKind.AutoChain -> PomodoroStartKind.AutoChain
            !_isRunning.value && _remainingSeconds.value > 0 && _remainingSeconds.value < total ->
                PomodoroStartKind.Resume
            else -> PomodoroStartKind.Manual
        }
        // Logging runs in its own coroutine so the tick loop is not delayed, and auto-chained
        // starts log nothing.
        viewModelScope.launch {
            when (eventKind) {
                PomodoroStartKind.Manual ->
                    repository.appendAppLog("pomodoro_start", "Запуск таймера")
                PomodoroStartKind.Resume ->
                    repository.appendAppLog("pomodoro_resume", "Продолжение")
                else -> Unit
            }
        }
        timerJob = viewModelScope.launch {
            _isRunning.value = true
            // Seconds left when this run began, so a focus resumed at 900 records 900 rather than
            // the full duration.
            val sessionStartRemaining = _remainingSeconds.value
            while (_remainingSeconds.value > 0) {
                // Cancellation from pause or abort lands here, leaving remainingSeconds at the
                // last decremented value.
                delay(1000)
                _remainingSeconds.value--
            }
            _isRunning.value = false
            // Cleared before the hand-off because this job is still active. Otherwise the isActive
            // guard in startInternal would block the next phase from starting.
            timerJob = null
            onNaturalPhaseComplete(sessionStartRemaining)
        }
    }

    fun pause() {
        // Pausing a stopped timer neither cancels nor logs.
        if (!_isRunning.value) return
        timerJob?.cancel()
        timerJob = null
        _isRunning.value = false
        viewModelScope.launch {
            repository.appendAppLog("pomodoro_pause", "Пауза")
        }
    }

    fun abortSession() {
        postFocusCompletionJob?.cancel()
        postFocusCompletionJob = null
        timerJob?.cancel()
        timerJob = null
        _isRunning.value = false
        viewModelScope.launch {
            repository.appendAppLog("pomodoro_abort", "Сессия прервана")
        }
        _phase.value = PomodoroPhase.Focus
        _focusSessionsSinceLongBreak.value = 0
        // Resets to a full focus duration taken from the cached setting, not a fresh repository
        // read.
        _remainingSeconds.value = workMinutes.value * 60
        finishSessionNavigation()
    }

    private fun finishSessionNavigation() {
        // Emits only for a session armed by prepareForLockedSession.
        if (!notifyFinishOnEnd) return
        notifyFinishOnEnd = false
        _sessionFinished.tryEmit(Unit)
    }

    private fun onNaturalPhaseComplete(sessionStartRemaining: Int) {
        when (_phase.value) {
            PomodoroPhase.Focus -> {
                postFocusCompletionJob?.cancel()
                // Kept as a separate job so abort or preparation can cancel the move into the
                // break while the logging and recording are still suspended.
                postFocusCompletionJob = viewModelScope.launch {
                    repository.appendAppLog("focus_complete", "Фокус завершён")
                    repository.recordCompletedPomodoro(sessionStartRemaining)
                    val nextFocusCount = _focusSessionsSinceLongBreak.value + 1
                    _focusSessionsSinceLongBreak.value = nextFocusCount
                    // Reads the setting fresh. With 4 sessions, counts 1 to 3 lead to short breaks
                    // and the 4th leads to a long break.
                    if (nextFocusCount < repository.sessionsBeforeLongBreak.first()) {
                        repository.appendAppLog("to_short_break", "Короткий перерыв")
                        _phase.value = PomodoroPhase.ShortBreak
                        _remainingSeconds.value = shortBreakMinutes.value * 60
                        startInternal(PomodoroStartKind.AutoChain)
                    } else {
                        repository.appendAppLog("to_long_break", "Длинный перерыв")
                        _phase.value = PomodoroPhase.LongBreak
                        _remainingSeconds.value = longBreakMinutes.value * 60
                        startInternal(PomodoroStartKind.AutoChain)
                    }
                }
            }
            PomodoroPhase.ShortBreak -> {
                _phase.value = PomodoroPhase.Focus
                _remainingSeconds.value = workMinutes.value * 60
                startInternal(PomodoroStartKind.AutoChain)
            }
            PomodoroPhase.LongBreak -> {
                // Ending a long break starts a new cycle of focus sessions.
                _focusSessionsSinceLongBreak.value = 0
                _phase.value = PomodoroPhase.Focus
                _remainingSeconds.value = workMinutes.value * 60
                startInternal(PomodoroStartKind.AutoChain)
            }
        }
    }

    override fun onCleared() {
        // Stops any tick or pending transition before the scope is torn down.
        postFocusCompletionJob?.cancel()
        timerJob?.cancel()
        super.onCleared()
    }
}
