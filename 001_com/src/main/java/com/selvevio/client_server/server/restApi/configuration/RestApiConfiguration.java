/*
 * Configures Spring MVC for the REST controllers. It scans the restApi package for components,
 * turns on Swagger 2 documentation of that package's handlers, makes JSON the default negotiated
 * response type and registers a Commons-based multipart resolver that caps uploads at 5 MiB. The
 * Docket bean takes its header data from apiInfo, and the framework calls the overridden
 * configurer methods while it builds the MVC setup.
 */
package com.selvevio.client_server.server.restApi.configuration;

import javax.servlet.annotation.MultipartConfig;

import org.eclipse.persistence.queries.FetchGroup;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import springfox.documentation.service.ApiInfo;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebMvc;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;

@Configuration
@ComponentScan(basePackages = "com.selvevio.client_server.server.restApi")
@EnableWebMvc
@MultipartConfig(maxFileSize = 200*1024*1024)
@EnableSwagger2WebMvc
public class RestApiConfiguration implements WebMvcConfigurer {

    public WebMvcConfigurer corsConfigurer() {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(CorsRegistry registry) {
                registry.addMapping("/**");
            }
        };
    }
    @Bean
    public Docket api() {
        // Only handlers in the restApi package are documented, on any path. build() has to end the
        // selector chain before the docket-level settings that follow can be applied.
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.selvevio.client_server.server.restApi"))
                .paths(PathSelectors.any())
                .build()
                // an entity woven by the JPA provider carries its fetch group, which would be
                // documented down through the provider's whole session and query model
                .ignoredParameterTypes(FetchGroup.class)
                .apiInfo(apiInfo());

    }

    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("SBM Rest API")
                .description("Definiton de la documentation")
                .version("1.0")
                .build();
    }

    /**
     * Answers JSON to a client that accepts any type; jackson-dataformat-xml on the classpath
     * would otherwise make XML the first choice.
     */
    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        configurer.defaultContentType(MediaType.APPLICATION_JSON);
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {

    }

    @Bean
    public CommonsMultipartResolver multipartResolver() {
        CommonsMultipartResolver multipartResolver = new ByteArrayCommonsMultipartResolver();
        // 5242880 bytes is 5 × 1024 × 1024, so the whole request and each single file are both
        // limited to 5 MiB. With the in-memory threshold set to the same value, an accepted upload
        // is kept in memory rather than in a temporary file.
        multipartResolver.setMaxUploadSize(5242880);
        multipartResolver.setMaxUploadSizePerFile(5242880);
        multipartResolver.setMaxInMemorySize(5242880);
        return multipartResolver;

    };


}
