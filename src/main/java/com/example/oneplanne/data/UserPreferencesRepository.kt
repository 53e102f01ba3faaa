/*
 * Stores app settings, pomodoro counters, a task list and an event log in one Preferences
 * DataStore, and exposes each key as a Flow that falls back to a default when the key is absent.
 * Every setter runs one dataStore.edit transaction. Tasks and log entries are kept as JSON array
 * strings. Each task change reads the whole list with parseTasks, transforms it and writes it back
 * with tasksToJson inside the same edit block, so the read and the write see one snapshot. Tasks
 * are roots (parentId null) or entries pointing at a parent id, and their array order is what the
 * move methods rearrange. The active task id is a separate key, cleared by deletion, clearing,
 * sample rebuild and repair.
 */
package com.example.oneplanne.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.UUID

class UserPreferencesRepository(context: Context) {

    /**
     * All flows and edits go through this single store, so an edit block reads and writes one
     * consistent snapshot of every key.
     */
    private val dataStore: DataStore<Preferences> = context.applicationContext.dataStore

    /**
     * Stored values are enum names. A missing or unrecognised name maps to SYSTEM instead of
     * throwing.
     */
    val themeMode: Flow<ThemeMode> =
        dataStore.data.map { prefs ->
            when (prefs[KEY_THEME]) {
                ThemeMode.LIGHT.name -> ThemeMode.LIGHT
                ThemeMode.DARK.name -> ThemeMode.DARK
                else -> ThemeMode.SYSTEM
            }
        }

    /**
     * The JSON is re-parsed on every emission of the store, including changes to unrelated keys. A
     * malformed string yields an empty list (see parseTasks).
     */
    val tasks: Flow<List<Task>> =
        dataStore.data.map { prefs ->
            prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
        }

    /**
     * Null when unset. It can name a task that no longer exists until repairActiveTaskIdIfInvalid
     * runs.
     */
    val activeTaskId: Flow<String?> =
        dataStore.data.map { prefs -> prefs[KEY_ACTIVE_TASK] }

    val completedPomodoros: Flow<Int> =
        dataStore.data.map { prefs -> prefs[KEY_COMPLETED] ?: 0 }

    /**
     * Accumulated by recordCompletedPomodoro as a Long, so long totals do not overflow Int.
     */
    val totalFocusSeconds: Flow<Long> =
        dataStore.data.map { prefs -> prefs[KEY_FOCUS_SEC] ?: 0L }

    /**
     * The default applies only while nothing is stored. Stored values have already been clamped by
     * setWorkMinutes.
     */
    val workMinutes: Flow<Int> =
        dataStore.data.map { prefs -> prefs[KEY_WORK_MIN] ?: DEFAULT_WORK_MINUTES }

    val shortBreakMinutes: Flow<Int> =
        dataStore.data.map { prefs -> prefs[KEY_SHORT_BREAK_MIN] ?: DEFAULT_SHORT_BREAK_MINUTES }

    val longBreakMinutes: Flow<Int> =
        dataStore.data.map { prefs -> prefs[KEY_LONG_BREAK_MIN] ?: DEFAULT_LONG_BREAK_MINUTES }

    val sessionsBeforeLongBreak: Flow<Int> =
        dataStore.data.map { prefs -> prefs[KEY_SESSIONS_BEFORE_LONG] ?: DEFAULT_SESSIONS_BEFORE_LONG }

    /**
     * Oldest first, holding at most MAX_APP_LOG_ENTRIES entries as trimmed by appendAppLog.
     */
    val appLogs: Flow<List<AppLogEntry>> =
        dataStore.data.map { prefs ->
            prefs[KEY_APP_LOGS]?.let { parseAppLogs(it) }.orEmpty()
        }

    val fontScale: Flow<Float> =
        dataStore.data.map { prefs -> prefs[KEY_FONT_SCALE] ?: DEFAULT_FONT_SCALE }

    /** То же, что [workMinutes]. */
    val pomodoroDurationMinutes: Flow<Int> = workMinutes

    /**
     * Matched by enum name. A missing or unknown name falls back to BLUE.
     */
    val accentColor: Flow<AccentColor> =
        dataStore.data.map { prefs ->
            prefs[KEY_ACCENT]?.let { stored ->
                AccentColor.entries.find { it.name == stored }
            } ?: AccentColor.BLUE
        }

    /**
     * Defaults to true, so completed tasks are shown until the user turns this off.
     */
    val showCompletedTasks: Flow<Boolean> =
        dataStore.data.map { prefs -> prefs[KEY_SHOW_COMPLETED_TASKS] ?: true }

    val showCompletedSubtasks: Flow<Boolean> =
        dataStore.data.map { prefs -> prefs[KEY_SHOW_COMPLETED_SUBTASKS] ?: true }

    val confirmTaskDeletion: Flow<Boolean> =
        dataStore.data.map { prefs -> prefs[KEY_CONFIRM_DELETE] ?: true }

    /**
     * Stores the enum name, which themeMode maps back.
     */
    suspend fun setThemeMode(mode: ThemeMode) {
        dataStore.edit { prefs ->
            prefs[KEY_THEME] = mode.name
        }
    }

    /** Сбрасывает [activeTaskId], если записи нет в списке задач. */
    suspend fun repairActiveTaskIdIfInvalid() {
        // With no active id there is nothing to check, so the block returns without changing
        // anything.
        dataStore.edit { prefs ->
            val activeId = prefs[KEY_ACTIVE_TASK] ?: return@edit
            // If the stored JSON cannot be parsed, the list is empty and any active id is removed.
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) } ?: emptyList()
            if (tasks.none { it.id == activeId }) {
                prefs.remove(KEY_ACTIVE_TASK)
            }
        }
    }

    /**
     * Задачам, у которых в сохранённых данных нет [Task.planDate], проставляет текущую дату.
     */
    suspend fun ensureLegacyTasksHavePlanDate() {
        // Only rewrites the task JSON when at least one element lacks a usable planDate.
        dataStore.edit { prefs ->
            val json = prefs[KEY_TASKS] ?: return@edit
            val arr = try {
                JSONArray(json)
            } catch (_: Exception) {
                return@edit
            }
            // optString returns "" for a missing key. A non-object element gives null, which
            // isNullOrBlank also counts as missing.
            val missingDate = (0 until arr.length()).any { i ->
                arr.optJSONObject(i)?.optString("planDate", "").isNullOrBlank()
            }
            // Every element already has a date, so nothing is written.
            if (!missingDate) return@edit
            // parseTasks подставляет текущую дату вместо пустой
            val parsed = parseTasks(json)
            // parseTasks returns an empty list if any element fails. A size mismatch therefore
            // means parsing failed, and the stored string is kept rather than replaced. Example: 3
            // elements, one without "id", parse to 0 tasks, and 0 != 3 skips the write.
            if (parsed.size != arr.length()) return@edit
            // Persisting the filled-in date fixes it. Otherwise parsePlanDate would give
            // LocalDate.now() on each read, so the date would move forward every day.
            prefs[KEY_TASKS] = tasksToJson(parsed)
        }
    }

    /**
     * Blank titles are rejected before any edit is opened.
     */
    suspend fun addTask(title: String, planDate: LocalDate, parentId: String? = null) {
        val trimmed = title.trim()
        if (trimmed.isEmpty()) return
        dataStore.edit { prefs ->
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val isSubtask = parentId != null
            // Подзадача получает дату родителя.
            val occupiedDate = if (isSubtask) {
                tasks.find { it.id == parentId }?.planDate
            } else {
                planDate
            }
            val slotDate = occupiedDate ?: planDate
            // A fresh random UUID is used as the id. The task is appended, so it sits after all
            // existing entries in array order.
            val newTask = Task(
                id = UUID.randomUUID().toString(),
                title = trimmed,
                done = false,
                planDate = slotDate,
                parentId = parentId,
            )
            prefs[KEY_TASKS] = tasksToJson(tasks + newTask)
        }
    }

    /**
     * Only the matching entry changes, and its subtasks keep their own done flags. An unknown id
     * leaves the list as it was but still rewrites it.
     */
    suspend fun setTaskDone(id: String, done: Boolean) {
        dataStore.edit { prefs ->
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val updated = tasks.map { if (it.id == id) it.copy(done = done) else it }
            prefs[KEY_TASKS] = tasksToJson(updated)
        }
    }

    /**
     * Blank titles are ignored. An unknown id rewrites the list unchanged.
     */
    suspend fun updateTaskTitle(id: String, newTitle: String) {
        val trimmed = newTitle.trim()
        if (trimmed.isEmpty()) return
        dataStore.edit { prefs ->
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val updated = tasks.map { if (it.id == id) it.copy(title = trimmed) else it }
            prefs[KEY_TASKS] = tasksToJson(updated)
        }
    }

    /**
     * An unknown id returns without writing.
     */
    suspend fun deleteTask(id: String) {
        dataStore.edit { prefs ->
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val task = tasks.firstOrNull { it.id == id } ?: return@edit

            // A root removes itself and every descendant found by collectSubtreeIds. A non-root
            // removes only its own entry.
            if (task.parentId == null) {
                val toRemove = collectSubtreeIds(tasks, id)
                val updated = tasks.filter { it.id !in toRemove }
                prefs[KEY_TASKS] = tasksToJson(updated)
            } else {
                val updated = tasks.filter { it.id != id }
                prefs[KEY_TASKS] = tasksToJson(updated)
            }
            // The active id is cleared only when it equals the deleted id itself.
            if (prefs[KEY_ACTIVE_TASK] == id) {
                prefs.remove(KEY_ACTIVE_TASK)
            }
        }
    }

    /**
     * Перенос корневой задачи на другой день: подзадачи сдвигаются на ту же разницу дней.
     */
    suspend fun setTaskPlanDate(id: String, newPlanDate: LocalDate) {
        // Only roots move, and moving to the same date is a no-op.
        dataStore.edit { prefs ->
            var tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val task = tasks.find { it.id == id } ?: return@edit
            if (task.parentId != null) return@edit
            val oldDate = task.planDate
            if (oldDate == newPlanDate) return@edit

            // collectSubtreeIds includes the root itself, which is why the branch below filters it
            // out.
            val subtrees = collectSubtreeIds(tasks, id)

            // Descendants shift by the root's day delta and keep their offsets. Example: the root
            // moves from day 10 to day 13 (delta 3), so a subtask on day 11 goes to day 14. The
            // delta is negative when moving earlier.
            tasks = tasks.map { t ->
                when (t.id) {
                    id -> t.copy(planDate = newPlanDate)
                    in subtrees.filter { it != id } ->
                        t.copy(planDate = t.planDate.plusDays(newPlanDate.toEpochDay() - oldDate.toEpochDay()))
                    else -> t
                }
            }
            prefs[KEY_TASKS] = tasksToJson(tasks)
        }
    }

    /**
     * Переносит корневую задачу вместе с её подзадачами на другую дату.
     */
    suspend fun moveRootTaskToDate(rootId: String, newPlanDate: LocalDate) {
        // The root must exist and have no parent.
        dataStore.edit { prefs ->
            var tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val root = tasks.find { it.id == rootId && it.parentId == null } ?: return@edit
            if (root.planDate == newPlanDate) return@edit

            // Only direct children (parentId == rootId) change. They are set to exactly
            // newPlanDate, not shifted by a delta.
            tasks = tasks.map { t ->
                if (t.id == rootId || t.parentId == rootId) t.copy(planDate = newPlanDate) else t
            }
            prefs[KEY_TASKS] = tasksToJson(tasks)
        }
    }

    /**
     * Меняет местами корневую задачу с соседней по дню; [direction] — смещение в видимом списке.
     */
    suspend fun moveRootTaskWithinDate(
        rootId: String,
        planDate: LocalDate,
        direction: Int,
        includeCompleted: Boolean = true,
    ) {
        // A zero offset returns before opening an edit.
        if (direction == 0) return
        dataStore.edit { prefs ->
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            val root = tasks.find { it.id == rootId && it.parentId == null } ?: return@edit
            // The caller's planDate must match the stored date of the root, or nothing changes.
            if (root.planDate != planDate) return@edit
            // Neighbours are roots on the same day, taken in array order. Subtasks and other days
            // do not count.
            val sameDay = tasks.filter { it.planDate == planDate && it.parentId == null }
            // When completed tasks are hidden, done roots are skipped, so a move steps over them.
            // Example: array order A, B(done), C with includeCompleted=false gives visible [A, C],
            // and moving A by +1 swaps A with C.
            val visible = if (includeCompleted) sameDay else sameDay.filter { !it.done }
            val visIdx = visible.indexOfFirst { it.id == rootId }
            if (visIdx < 0) return@edit
            // direction can be larger than 1. A target outside the visible list is a no-op.
            val target = visIdx + direction
            if (target !in visible.indices) return@edit
            val otherRootId = visible[target].id
            // Only the two entries trade places in the full array. Every entry between them (other
            // days, subtasks, hidden roots) keeps its position.
            val idxA = tasks.indexOfFirst { it.id == rootId }
            val idxB = tasks.indexOfFirst { it.id == otherRootId }
            if (idxA < 0 || idxB < 0) return@edit
            val mutable = tasks.toMutableList()
            mutable[idxA] = tasks[idxB]
            mutable[idxB] = tasks[idxA]
            prefs[KEY_TASKS] = tasksToJson(mutable)
        }
    }

    /**
     * Reorders direct children of a root in the same way moveRootTaskWithinDate reorders roots.
     * The swap happens in the full array, and hidden done subtasks are stepped over when
     * includeCompleted is false.
     */
    suspend fun moveSubtaskWithinRoot(
        rootId: String,
        subtaskId: String,
        direction: Int,
        includeCompleted: Boolean = true,
    ) {
        if (direction == 0) return
        dataStore.edit { prefs ->
            val tasks = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
            // Nothing happens unless rootId names an existing root.
            if (tasks.none { it.id == rootId && it.parentId == null }) return@edit
            val subsAll = tasks.filter { it.parentId == rootId }
            val subs = if (includeCompleted) subsAll else subsAll.filter { !it.done }
            val subIdx = subs.indexOfFirst { it.id == subtaskId }
            if (subIdx < 0) return@edit
            val target = subIdx + direction
            if (target !in subs.indices) return@edit
            val otherSubId = subs[target].id
            val idxA = tasks.indexOfFirst { it.id == subtaskId }
            val idxB = tasks.indexOfFirst { it.id == otherSubId }
            if (idxA < 0 || idxB < 0) return@edit
            val mutable = tasks.toMutableList()
            mutable[idxA] = tasks[idxB]
            mutable[idxB] = tasks[idxA]
            prefs[KEY_TASKS] = tasksToJson(mutable)
        }
    }

    /**
     * Null removes the key. A non-null id is stored without checking it against the task list.
     */
    suspend fun setActiveTaskId(id: String?) {
        dataStore.edit { prefs ->
            if (id == null) {
                prefs.remove(KEY_ACTIVE_TASK)
            } else {
                prefs[KEY_ACTIVE_TASK] = id
            }
        }
    }

    /**
     * Both counters change in one edit, so a reader never sees the count updated without the
     * seconds.
     */
    suspend fun recordCompletedPomodoro(sessionSeconds: Int) {
        dataStore.edit { prefs ->
            val count = (prefs[KEY_COMPLETED] ?: 0)
            val total = (prefs[KEY_FOCUS_SEC] ?: 0L)
            prefs[KEY_COMPLETED] = count + 1
            prefs[KEY_FOCUS_SEC] = total + sessionSeconds
        }
    }

    /**
     * Out-of-range values are clamped, for example 90 becomes 60 and 2 becomes 5. The same applies
     * to the setters below with their own bounds.
     */
    suspend fun setWorkMinutes(minutes: Int) {
        val v = minutes.coerceIn(MIN_WORK_MINUTES, MAX_WORK_MINUTES)
        dataStore.edit { it[KEY_WORK_MIN] = v }
    }

    suspend fun setShortBreakMinutes(minutes: Int) {
        val v = minutes.coerceIn(MIN_SHORT_BREAK_MINUTES, MAX_SHORT_BREAK_MINUTES)
        dataStore.edit { it[KEY_SHORT_BREAK_MIN] = v }
    }

    suspend fun setLongBreakMinutes(minutes: Int) {
        val v = minutes.coerceIn(MIN_LONG_BREAK_MINUTES, MAX_LONG_BREAK_MINUTES)
        dataStore.edit { it[KEY_LONG_BREAK_MIN] = v }
    }

    suspend fun setSessionsBeforeLongBreak(count: Int) {
        val v = count.coerceIn(MIN_SESSIONS_BEFORE_LONG, MAX_SESSIONS_BEFORE_LONG)
        dataStore.edit { it[KEY_SESSIONS_BEFORE_LONG] = v }
    }

    /**
     * Clamped to MIN_FONT_SCALE..MAX_FONT_SCALE, for example 1.5 becomes 1.25.
     */
    suspend fun setFontScale(scale: Float) {
        val v = scale.coerceIn(MIN_FONT_SCALE, MAX_FONT_SCALE)
        dataStore.edit { it[KEY_FONT_SCALE] = v }
    }

    /**
     * Appends an entry stamped with the current wall-clock time and keeps only the newest
     * MAX_APP_LOG_ENTRIES. Example: 400 stored entries plus 1 new one drops the oldest.
     */
    suspend fun appendAppLog(type: String, message: String) {
        dataStore.edit { prefs ->
            val existing = prefs[KEY_APP_LOGS]?.let { parseAppLogs(it) }.orEmpty()
            val entry = AppLogEntry(System.currentTimeMillis(), type, message)
            val next = (existing + entry).takeLast(MAX_APP_LOG_ENTRIES)
            val arr = JSONArray()
            next.forEach { e ->
                val o = JSONObject()
                // The keys "t", "type" and "msg" must match what parseAppLogs reads.
                o.put("t", e.timeMillis)
                o.put("type", e.type)
                o.put("msg", e.message)
                arr.put(o)
            }
            prefs[KEY_APP_LOGS] = arr.toString()
        }
    }

    suspend fun clearAppLogs() {
        // With the key removed, appLogs emits an empty list.
        dataStore.edit { it.remove(KEY_APP_LOGS) }
    }

    suspend fun exportTasksAsJson(): String {
        // first() takes one snapshot without subscribing further.
        val prefs = dataStore.data.first()
        val list = prefs[KEY_TASKS]?.let { parseTasks(it) }.orEmpty()
        // Re-serialising through parseTasks normalises the output. Stored JSON that cannot be
        // parsed exports as "[]".
        return tasksToJson(list)
    }

    /** @return сообщение об ошибке или null при успехе */
    suspend fun importTasksReplaceAll(json: String): String? {
        val imported = try {
            parseTasksForImport(json)
        } catch (e: Exception) {
            // The message comes from the JSON parser or the require check. A generic text is used
            // when the exception has none.
            return e.message ?: "Некорректный файл"
        }
        if (!validateImportedTasks(imported)) {
            return "Некорректная структура задач (родители и уровни)"
        }
        dataStore.edit { prefs ->
            prefs[KEY_TASKS] = tasksToJson(imported)
        }
        // This runs in a second edit after the list is written, because the active id may point at
        // a task the import removed.
        repairActiveTaskIdIfInvalid()
        return null
    }

    /** Удаляет все задачи из хранилища (корни и подзадачи). */
    suspend fun clearAllTasks() {
        // Both keys are removed in one edit, so the active id never outlives the list.
        dataStore.edit { prefs ->
            prefs.remove(KEY_TASKS)
            prefs.remove(KEY_ACTIVE_TASK)
        }
    }

    /** Удаляет задачи и заполняет список демонстрационным набором; возвращает общее число созданных записей. */
    suspend fun recreateSampleTasks(): Int {
        // The whole list is replaced by a freshly built set with new UUIDs, so the old active id
        // is dropped as well.
        dataStore.edit { prefs ->
            prefs.remove(KEY_ACTIVE_TASK)
            prefs[KEY_TASKS] = tasksToJson(buildSampleTaskSet())
        }
        // The returned count is a constant, not a count of the built list.
        return SAMPLE_TOTAL_TASKS
    }

    suspend fun setAccentColor(accent: AccentColor) {
        dataStore.edit { prefs ->
            prefs[KEY_ACCENT] = accent.name
        }
    }

    suspend fun setShowCompletedTasks(show: Boolean) {
        dataStore.edit { prefs -> prefs[KEY_SHOW_COMPLETED_TASKS] = show }
    }

    suspend fun setShowCompletedSubtasks(show: Boolean) {
        dataStore.edit { prefs -> prefs[KEY_SHOW_COMPLETED_SUBTASKS] = show }
    }

    suspend fun setConfirmTaskDeletion(confirm: Boolean) {
        dataStore.edit { prefs -> prefs[KEY_CONFIRM_DELETE] = confirm }
    }

    /**
     * The MIN/MAX pairs are the coerceIn bounds of the setters. The DEFAULT values are what the
     * flows emit while a key is absent.
     */
    companion object {
        const val MIN_WORK_MINUTES = 5
        const val MAX_WORK_MINUTES = 60
        const val DEFAULT_WORK_MINUTES = 25
        const val MIN_SHORT_BREAK_MINUTES = 1
        const val MAX_SHORT_BREAK_MINUTES = 30
        const val DEFAULT_SHORT_BREAK_MINUTES = 5
        const val MIN_LONG_BREAK_MINUTES = 1
        const val MAX_LONG_BREAK_MINUTES = 60
        const val DEFAULT_LONG_BREAK_MINUTES = 15
        const val MIN_SESSIONS_BEFORE_LONG = 2
        const val MAX_SESSIONS_BEFORE_LONG = 8
        const val DEFAULT_SESSIONS_BEFORE_LONG = 4

        const val MIN_FONT_SCALE = 0.85f
        const val MAX_FONT_SCALE = 1.25f
        const val DEFAULT_FONT_SCALE = 1f

        /**
         * The strings are the on-disk key names. Changing one would stop the existing stored value
         * from being read.
         */
        internal val KEY_THEME = stringPreferencesKey("theme")
        internal val KEY_TASKS = stringPreferencesKey("tasks")
        internal val KEY_ACTIVE_TASK = stringPreferencesKey("active_task_id")
        internal val KEY_COMPLETED = intPreferencesKey("completed_pomodoros")
        internal val KEY_FOCUS_SEC = longPreferencesKey("total_focus_seconds")
        internal val KEY_WORK_MIN = intPreferencesKey("work_minutes")
        internal val KEY_SHORT_BREAK_MIN = intPreferencesKey("short_break_minutes")
        internal val KEY_LONG_BREAK_MIN = intPreferencesKey("long_break_minutes")
        internal val KEY_SESSIONS_BEFORE_LONG = intPreferencesKey("sessions_before_long_break")
        internal val KEY_APP_LOGS = stringPreferencesKey("app_event_logs")
        internal val KEY_FONT_SCALE = floatPreferencesKey("font_scale")
        internal val KEY_ACCENT = stringPreferencesKey("accent_color")
        internal val KEY_SHOW_COMPLETED_TASKS = booleanPreferencesKey("show_completed_tasks")
        internal val KEY_SHOW_COMPLETED_SUBTASKS = booleanPreferencesKey("show_completed_subtasks")
        internal val KEY_CONFIRM_DELETE = booleanPreferencesKey("confirm_task_deletion")
        internal const val MAX_APP_LOG_ENTRIES = 400

        internal const val LEGACY_TEST_PREFIX = "[TEST]"

        /**
         * yyyy-MM-dd, shared by tasksToJson and parsePlanDate so written dates parse back.
         */
        private val ISO_DATE = DateTimeFormatter.ISO_LOCAL_DATE

        // Заголовки корневых задач демонстрационного набора.
        internal val SAMPLE_ROOT_TITLES = setOf(
            "Сходить в магазин",
            "Убраться по дому",
            "Приготовить ужин",
            "Позвонить маме",
            "Проверить почту",
            "Сходить в аптеку",
            "Разобрать стол",
            "Оплатить интернет",
            "Полить цветы",
            "Подготовить длинный список",
            "Помыть посуду",
            "Постирать вещи",
            "Сменить постельное бельё",
            "Вынести мусор",
            "Купить корм",
            "Забрать заказ",
            "Навести порядок в шкафу",
            "Подготовиться к выходным",
        )

        /**
         * Equals what buildSampleTaskSet creates: 18 roots plus 17 subtasks, that is 5 + 4 + 9
         * roots and 9 + 5 + 3 subtasks across the three days. It must change whenever that set
         * changes.
         */
        private const val SAMPLE_TOTAL_TASKS = 35

        /**
         * Breadth-first walk from rootId over parentId links. The result includes rootId itself,
         * and an id not in the list gives an empty set. Example: R with children S1 and S2, and S1
         * with child X, gives {R, S1, S2, X}.
         */
        internal fun collectSubtreeIds(tasks: List<Task>, rootId: String): Set<String> {
            if (tasks.none { it.id == rootId }) return emptySet()
            // Roots are grouped under the null key, which the walk never looks up.
            val byParent = tasks.groupBy { it.parentId }
            val out = mutableSetOf<String>()
            val queue = ArrayDeque<String>()
            queue.add(rootId)
            while (queue.isNotEmpty()) {
                val node = queue.removeFirst()
                // add returns false for an already visited id, so a parentId cycle cannot loop
                // forever.
                if (out.add(node)) {
                    (byParent[node] ?: emptyList()).forEach { child ->
                        if (child.id !in out) queue.add(child.id)
                    }
                }
            }
            return out
        }

        /**
         * List order is kept as array order. parentId is omitted for roots, and parseParentId
         * reads that absence as null.
         */
        internal fun tasksToJson(list: List<Task>): String {
            val arr = JSONArray()
            list.forEach { t ->
                val o = JSONObject()
                o.put("id", t.id)
                o.put("title", t.title)
                o.put("done", t.done)
                o.put("planDate", t.planDate.format(ISO_DATE))
                t.parentId?.let { o.put("parentId", it) }
                arr.put(o)
            }
            return arr.toString()
        }

        /**
         * A missing key, a JSON null or a blank string all mean "no parent".
         */
        private fun parseParentId(o: JSONObject): String? =
            if (!o.has("parentId") || o.isNull("parentId")) null
            else o.optString("parentId", "").takeIf { it.isNotBlank() }

        /**
         * Lenient parse used for stored data: any exception, such as a non-array string, a
         * non-object element or a missing "id", makes the whole result empty. Absent title and
         * done fields get defaults.
         */
        internal fun parseTasks(json: String): List<Task> {
            return try {
                val arr = JSONArray(json)
                buildList {
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        add(
                            Task(
                                id = o.getString("id"),
                                title = o.optString("title", ""),
                                done = o.optBoolean("done", false),
                                planDate = parsePlanDate(o.optString("planDate", "")),
                                parentId = parseParentId(o),
                            ),
                        )
                    }
                }
            } catch (_: Exception) {
                emptyList()
            }
        }

        /**
         * A blank or non-ISO value gives today's date at the moment of the call, so the result
         * depends on when parsing happens.
         */
        private fun parsePlanDate(raw: String): LocalDate =
            if (raw.isBlank()) {
                LocalDate.now()
            } else {
                try {
                    LocalDate.parse(raw, ISO_DATE)
                } catch (_: DateTimeParseException) {
                    LocalDate.now()
                }
            }

        /**
         * Same field mapping as parseTasks, but exceptions propagate so importTasksReplaceAll can
         * report them. After trimming, the text must start with "[".
         */
        private fun parseTasksForImport(json: String): List<Task> {
            val trimmed = json.trim()
            require(trimmed.startsWith("[")) { "Файл должен содержать JSON-массив задач" }
            val arr = JSONArray(trimmed)
            return buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(
                        Task(
                            id = o.getString("id"),
                            title = o.optString("title", ""),
                            done = o.optBoolean("done", false),
                            planDate = parsePlanDate(o.optString("planDate", "")),
                            parentId = parseParentId(o),
                        ),
                    )
                }
            }
        }

        /**
         * Rejects duplicate ids, because associateBy keeps one entry per id and the sizes then
         * differ. Each parentId must name an entry in the list that is itself a root. Example:
         * A(root), B(parent A), C(parent B) fails because B has a parent.
         */
        private fun validateImportedTasks(list: List<Task>): Boolean {
            val byId = list.associateBy { it.id }
            if (byId.size != list.size) return false
            for (t in list) {
                val pid = t.parentId ?: continue
                val parent = byId[pid] ?: return false
                if (parent.parentId != null) return false
            }
            return true
        }

        /**
         * Absent fields default to 0 or "". Any malformed input makes the whole result empty.
         */
        internal fun parseAppLogs(json: String): List<AppLogEntry> {
            return try {
                val arr = JSONArray(json)
                buildList {
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        add(
                            AppLogEntry(
                                timeMillis = o.optLong("t", 0L),
                                type = o.optString("type", ""),
                                message = o.optString("msg", ""),
                            ),
                        )
                    }
                }
            } catch (_: Exception) {
                emptyList()
            }
        }

        /**
         * Dates are relative to today (today, +1, +2). Each subtask copies its parent's date, and
         * every entry starts not done.
         */
        internal fun buildSampleTaskSet(): List<Task> {
            val today = LocalDate.now()
            val tomorrow = today.plusDays(1)
            val afterTomorrow = today.plusDays(2)
            val list = mutableListOf<Task>()

            // Adds the root to the list and returns it, so sub can use its id and date.
            fun root(title: String, date: LocalDate): Task {
                val t = Task(id = UUID.randomUUID().toString(), title = title, done = false, planDate = date, parentId = null)
                list.add(t)
                return t
            }

            // Builds the subtask with its parent's id and date and appends it right after earlier
            // entries, so subtasks follow their root in array order.
            fun sub(parent: Task, title: String, done: Boolean = false) {
                list.add(Task(id = UUID.randomUUID().toString(), title = title, done = done, planDate = parent.planDate, parentId = parent.id))
            }

            root("Сходить в магазин", today).let { r ->
                sub(r, "Купить хлеб")
                sub(r, "Купить молоко")
                sub(r, "Купить яйца")
            }
            root("Убраться по дому", today).let { r ->
                sub(r, "Пропылесосить")
                sub(r, "Протереть пыль")
                sub(r, "Помыть пол")
            }
            root("Приготовить ужин", today).let { r ->
                sub(r, "Достать продукты")
                sub(r, "Нарезать овощи")
                sub(r, "Приготовить мясо")
            }
            root("Позвонить маме", today)
            root("Проверить почту", today)

            root("Сходить в аптеку", tomorrow).let { r ->
                sub(r, "Купить витамины", done = false)
                sub(r, "Купить пластырь", done = false)
            }
            root("Разобрать стол", tomorrow).let { r ->
                sub(r, "Выбросить мусор")
                sub(r, "Разложить документы")
                sub(r, "Протереть поверхность")
            }
            root("Оплатить интернет", tomorrow)
            root("Полить цветы", tomorrow)

            root("Подготовить длинный список", afterTomorrow)
            root("Помыть посуду", afterTomorrow)
            root("Постирать вещи", afterTomorrow)
            root("Сменить постельное бельё", afterTomorrow)
            root("Вынести мусор", afterTomorrow)
            root("Купить корм", afterTomorrow)
            root("Забрать заказ", afterTomorrow)
            root("Навести порядок в шкафу", afterTomorrow)

            root("Подготовиться к выходным", afterTomorrow).let { r ->
                sub(r, "Составить список дел")
                sub(r, "Проверить покупки")
                sub(r, "Запланировать встречи")
            }

            return list
        }
    }
}
