// Stand-in for the platform framework's metadata model (com.ai.abc.metadata): a message-parsing metadata row, here a small JPA entity.
package com.ai.abc.metadata.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "ai_meta_data")
@Getter
@Setter
public class AiMetaData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "CODE", unique = true)
    private String code;

    @Column(name = "NAME")
    private String name;

    @Column(name = "CONTENT", columnDefinition = "TEXT")
    private String content;
}
