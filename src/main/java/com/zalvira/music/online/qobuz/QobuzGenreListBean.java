package com.zalvira.music.online.qobuz;

import java.util.List;

/** The Qobuz genre list: {genres: {items: [{id, name}]}}. */
public class QobuzGenreListBean {
    private GenresBean genres;

    public GenresBean getGenres() {
        return genres;
    }

    public void setGenres(GenresBean genres) {
        this.genres = genres;
    }

    public static class GenresBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /** One genre; the genre page reads the one tapped as a sticky event. */
        public static class ItemsBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
