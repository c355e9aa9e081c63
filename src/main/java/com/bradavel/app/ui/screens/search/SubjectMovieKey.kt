/*
 * Builds a grid key from the subject id and the index, so subject 42 at index 3 gives "42_3".
 */
package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.Subject

private object SubjectMovieKey : (Int, Subject) -> Any {
    override fun invoke(
        index: Int,
        movie: Subject,
    ): Any = "${movie.subjectId}_$index"
}
